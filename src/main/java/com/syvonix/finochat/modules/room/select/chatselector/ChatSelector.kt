/*
 * Lets the user pick chats. ChatSelector.Builder gathers options as intent extras, startForResult
 * launches ChatSelectorActivity, and that activity keeps the picked room ids in one list shared by
 * the selectable rows and an avatar strip, returning them when the done menu item is pressed. The
 * list is seeded from the selected extra; it grows as rows are ticked and shrinks as rows are
 * unticked or avatars are tapped. Subclasses can override onPicked to use the ids another way.
 */
package com.syvonix.finochat.modules.room.select.chatselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.room.model.RoomSelectionItem
import com.syvonix.finochatmessage.roomavatar.RoomAvatarAdapter
import com.syvonix.finochatmessage.roomavatar.holder.RoomViewHolder

/** Picks chats (rooms) of the user; the result carries their ids under EXTRA_RESULT_LIST. */
class ChatSelector private constructor(private val activity: Activity, private val intent: Intent) {

    class Builder internal constructor(private val activity: Activity) {
        /**
         * Each builder call puts one extra into this intent, which build hands to the selector.
         */
        private val intent = Intent(activity, ChatSelectorActivity::class.java)
        fun userId(userId: String) = apply { intent.putExtra("userId", userId) }
        fun defaultSelectedChats(chats: ArrayList<String>) = apply { intent.putStringArrayListExtra("selected", chats) }
        fun allowSearch(allow: Boolean) = apply { intent.putExtra("allowSearch", allow) }
        fun title(title: String) = apply { intent.putExtra("title", title) }
        fun onlyGroupChats(only: Boolean) = apply { intent.putExtra("onlyGroupChats", only) }
        fun build() = ChatSelector(activity, intent)
    }

    fun startForResult(requestCode: Int) = activity.startActivityForResult(intent, requestCode)

    companion object {
        @JvmStatic
        fun from(activity: Activity) = Builder(activity)
    }
}

/**
 * The chats as room selection rows to tick, the ticked ones above them as a strip of avatars (a tap
 * there unticks one); "done" hands the ticked ones to onPicked.
 */
open class ChatSelectorActivity : BaseActivity() {
    /**
     * Holds the preselected ids first, then rooms in the order they were ticked.
     */
    protected val picked = ArrayList<String>()
    /**
     * Assigned in onCreate, so subclasses may use it only after that.
     */
    protected lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title") ?: "选择聊天"
        intent.getStringArrayListExtra("selected")?.let { picked.addAll(it) }
        // Requires a signed-in session; without one this throws.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        // The strip starts with the preselected rooms.
        val strip = RoomAvatarAdapter(this, session).apply { setRooms(picked, true) }
        // With onlyGroupChats set, direct chats are left out; each row starts ticked if its room
        // id was among the preselected ids.
        val items = RoomSummaryUtils.loadRoomSummaries(session).getFavouriteAndCommonSummariesNoneArchived()
            .filter { !intent.getBooleanExtra("onlyGroupChats", false) || !it.latestRoomState.mRoomCreateContent.isDirect }
            .map { RoomSelectionItem(it, picked.contains(it.roomId)) }
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        // A row's callbacks as RoomViewHolder calls them: ticking reports onRoomSelected, unticking
        // asks canDeselectRoom.
        val selection = object : RoomViewHolder.RoomSelectionListener {
            // Always allows the untick, dropping the room from both the picked list and the strip.
            override fun canDeselectRoom(roomId: String): Boolean {
                picked.remove(roomId)
                strip.removeRoom(roomId)
                return true
            }

            override fun onRoomSelected(roomId: String) {
                picked.add(roomId)
                strip.addRoom(roomId)
            }

            override fun onRoomClick(roomId: String) {}
        }
        list.adapter = BaseAdapter<RoomSelectionItem>().apply {
            item(R.layout.finocontacts_item_my_group, ::RoomViewHolder, { holder: RoomViewHolder, item, position ->
                holder.setCallback(selection)
                // Every row gets the same listener, so all ticks and unticks land in picked and in
                // the strip.
                holder.bind(session, session.dataHandler.store, item, true, position)
            })
            setData(items)
        }
        strip.setListener(object : RoomAvatarAdapter.OnRoomClickListener {
            override fun onRoomClick(roomId: String) {
                picked.remove(roomId)
                strip.removeRoom(roomId)
                // Unticks the matching row's item and redraws only that row, so the list agrees
                // with the strip.
                items.forEachIndexed { position, item ->
                    if (item.summary.roomId == roomId) {
                        item.isChecked = false
                        list.adapter?.notifyItemChanged(position)
                    }
                }
            }
        })
        // The strip scrolls horizontally above the vertical chat list.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = strip
            })
            addView(list)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item always shows in the action bar; its id DONE is what onOptionsItemSelected
        // checks.
        menu.add(0, DONE, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == DONE) {
            onPicked(picked)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The default result is RESULT_OK with the picked ids under EXTRA_RESULT_LIST, after which the
     * screen closes.
     */
    protected open fun onPicked(ids: ArrayList<String>) {
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", ids))
        finish()
    }

    companion object {
        const val DONE = 1
    }
}
