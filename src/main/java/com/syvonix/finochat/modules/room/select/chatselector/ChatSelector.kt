package com.syvonix.finochat.modules.room.select.chatselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.getRoomDisplayName
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.data.RoomSummary

/** Picks chats (rooms) of the user; the result carries their ids under EXTRA_RESULT_LIST. */
class ChatSelector private constructor(private val activity: Activity, private val intent: Intent) {

    class Builder internal constructor(private val activity: Activity) {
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

/** The chats as a list to tick; "done" hands the ticked ones to onPicked. */
open class ChatSelectorActivity : BaseActivity() {
    protected val picked = ArrayList<String>()
    protected lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title") ?: "选择聊天"
        intent.getStringArrayListExtra("selected")?.let { picked.addAll(it) }
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val rooms = RoomSummaryUtils.loadRoomSummaries(session).getFavouriteAndCommonSummariesNoneArchived()
            .filter { !intent.getBooleanExtra("onlyGroupChats", false) || !it.latestRoomState.mRoomCreateContent.isDirect }
        list.adapter = BaseAdapter<RoomSummary>().apply {
            item(R.layout.finocontacts_item_pick, { holder, summary, _ ->
                val box = holder.itemView.findViewById<CheckBox>(R.id.checkBox)
                holder.itemView.findViewById<TextView>(R.id.name).text = getRoomDisplayName(summary, session)
                box.isChecked = picked.contains(summary.roomId)
                holder.itemView.setOnClickListener {
                    if (picked.remove(summary.roomId)) box.isChecked = false else {
                        picked.add(summary.roomId)
                        box.isChecked = true
                    }
                }
            })
            setData(rooms)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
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

    protected open fun onPicked(ids: ArrayList<String>) {
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", ids))
        finish()
    }

    companion object {
        const val DONE = 1
    }
}
