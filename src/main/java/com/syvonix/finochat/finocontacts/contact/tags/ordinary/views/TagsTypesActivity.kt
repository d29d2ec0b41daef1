/*
 * Collects tags in a picker of three tabbed pages, one TagsListFragment per type, and turns their
 * users into a result. The rows call isPicked and toggle on this activity, so the picked set lives
 * here and is shared by all pages. Done flattens the picked tags' users. The type extra then
 * decides between returning them, reusing a direct room, or creating a group room.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.rest.callback.SimpleApiCallback

/**
 * Picks tags from the system, custom and all lists, for their users: type 1 makes a group of them
 * and opens it (one user: their direct room is used again), type 2 hands them back under
 * EXTRA_TAGS_FOR_RESULT.
 */
class TagsTypesActivity : BaseActivity() {
    /**
     * Insertion-ordered, so users come out in the order their tags were first picked.
     */
    private val picked = LinkedHashSet<TagResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any type other than 1, including a missing extra (default 2), runs in return-result
        // mode.
        title = if (intent.getIntExtra("type", 2) == 1) "标签建群" else "选择标签"
        // With three types the limit is 2, so every page stays alive while the user switches tabs.
        val pager = ViewPager(this).apply { id = R.id.pager; offscreenPageLimit = TYPES.size - 1 }
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = TYPES.size

            override fun getItem(position: Int): Fragment = Fragment.instantiate(this@TagsTypesActivity,
                TagsListFragment::class.java.name, TagsListFragment.newArgs(TYPES[position].first, true))

            override fun getPageTitle(position: Int) = TYPES[position].second
        }
        val tabs = TabLayout(this).apply { id = R.id.tab; setupWithViewPager(pager) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
    }

    fun isPicked(tag: TagResult) = picked.contains(tag)

    /** Picks or unpicks the tag; true when it is picked now. */
    fun toggle(tag: TagResult): Boolean = if (picked.remove(tag)) false else picked.add(tag)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, DONE, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != DONE) {
            return super.onOptionsItemSelected(item)
        }
        val me = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // Users without a toFcid are dropped, and so is the current user. Example: tags {u1,u2}
        // and {u2,me} give [u1,u2] when the two u2 entries are equal.
        val users = ArrayList(picked.flatMap { it.result.orEmpty() }.distinct().filter { it.toFcid != null && it.toFcid != me })
        // This toast also shows when the picked tags hold no other users, not only when nothing is
        // picked.
        if (users.isEmpty()) {
            Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show()
            return true
        }
        if (intent.getIntExtra("type", 2) != 1) {
            // Result mode hands back the TagUser list as parcelables, without touching rooms.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT", users))
            finish()
            return true
        }
        // A stored room is reused only when exactly one user remains and a friend record with a
        // roomId exists for them; anything else creates a room.
        val direct = users.singleOrNull()?.toFcid?.let { DbService.daoSession.friendDao.load(it)?.roomId }
        if (direct != null) {
            // The caller gets reuseDirectRoom and the roomId; in this case this screen does not
            // open the room itself.
            setResult(Activity.RESULT_OK, Intent().putExtra("reuseDirectRoom", true).putExtra("roomId", direct))
            finish()
            return true
        }
        // The invite list holds each user's toFcid, in the same order.
        val options = JsonObject().apply { add("invite", JsonArray().apply { users.forEach { add(it.toFcid) } }) }
        // Only success is handled here: the room opens, the caller gets its id, and then this
        // screen finishes.
        ServiceFactory.getInstance().sessionManager.currentSession!!.createRoom(null, options, object : SimpleApiCallback<String>() {
            override fun onSuccess(roomId: String) {
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(this@TagsTypesActivity)
                setResult(Activity.RESULT_OK, Intent().putExtra("roomId", roomId))
                finish()
            }
        })
        return true
    }

    companion object {
        private const val DONE = 1
        /** The lists side by side: each type with its tab title. */
        private val TYPES = listOf("TYPE_ALL" to "全部", "TYPE_SYSTEM" to "系统标签", "TYPE_CUST" to "自定义标签")

        /**
         * Starts the picker from a fragment, so the result returns to that fragment under
         * requestCode.
         */
        fun start(fragment: Fragment, type: Int, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), TagsTypesActivity::class.java).putExtra("type", type), requestCode)
        }

        fun start(activity: Activity, type: Int, requestCode: Int, flag: Boolean) {
            activity.startActivityForResult(Intent(activity, TagsTypesActivity::class.java).putExtra("type", type), requestCode)
        }
    }
}
