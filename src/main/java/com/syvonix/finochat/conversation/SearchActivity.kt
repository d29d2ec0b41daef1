/*
 * Builds a query field above a ListView in code and reruns the whole search after every text
 * change. It matches local contacts whose name or remark contains the trimmed text, then stored
 * rooms whose display name or any loaded message body contains it. The labels and the opens list
 * are built in the same order, friends first and then rooms, so a tapped position maps to the
 * matching action.
 */
package com.syvonix.finochat.conversation

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.rest.model.Event

/**
 * Search over the signed-in user's friends, by name and remark, and rooms, by their names and their
 * messages. A tap opens the friend's profile or the room.
 */
class SearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no signed-in session the screen closes before any view is set.
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return finish()
        val query = EditText(this).apply { id = R.id.search_query; setHint(R.string.conversation_search) }
        val results = ListView(this).apply { id = R.id.search_results }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        results.adapter = adapter
        // Replaced on every search; the click listener reads whichever list is current at the time
        // of the tap.
        var opens = listOf<() -> Unit>()
        query.doAfterTextChanged { text ->
            val words = text.toString().trim()
            // An empty or blank query matches nothing, so clearing the field empties the results.
            val friends = DbService.getLocalContacts().filter { friend ->
                words.isNotEmpty() && (friend.name.orEmpty().contains(words) || friend.remark.orEmpty().contains(words))
            }
            // Matching is a case-sensitive substring test. Only events already in each room's
            // timeline are searched, and only message-type events whose body is present.
            val rooms = session.dataHandler.store.rooms.filter { room ->
                words.isNotEmpty() && (RoomUtils.getRoomDisplayName(this, session, room).contains(words) ||
                    room.timelineEvents.any { it.type == Event.EVENT_TYPE_MESSAGE && it.contentAsJsonObject.get("body")?.asString?.contains(words) == true })
            }
            // Each action is captured for its friend or room, ready for the click listener to run
            // by position.
            opens = friends.map { friend ->
                { ARouter.getInstance().navigation(IFriendInfoManager::class.java).startFriendInfo(this, friend.toFcid, friend.name) }
            } + rooms.map { room ->
                { ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", room.roomId).navigation(this) }
            }
            adapter.clear()
            // Friends are labelled by RemarkManager's global display name built from their id and
            // remark, and rooms by their display name.
            adapter.addAll(friends.map { RemarkManager.globalDisplayName(it.toFcid, it.remark) } +
                rooms.map { RoomUtils.getRoomDisplayName(this, session, it) })
        }
        // The position indexes opens directly, which works only because the labels above follow
        // the same friends-then-rooms order.
        results.setOnItemClickListener { _, _, position, _ -> opens[position]() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(results)
        })
    }
}
