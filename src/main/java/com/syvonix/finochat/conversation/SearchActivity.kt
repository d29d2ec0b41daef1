package com.syvonix.finochat.conversation

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.rest.model.Event

/**
 * Search over the signed-in user's rooms: by their names and their messages. A tap opens the room.
 */
class SearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return finish()
        val query = EditText(this).apply { id = R.id.search_query; setHint(R.string.conversation_search) }
        val results = ListView(this).apply { id = R.id.search_results }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        results.adapter = adapter
        var roomIds = listOf<String>()
        query.doAfterTextChanged { text ->
            val words = text.toString().trim()
            val rooms = session.dataHandler.store.rooms.filter { room ->
                words.isNotEmpty() && (RoomUtils.getRoomDisplayName(this, session, room).contains(words) ||
                    room.timelineEvents.any { it.type == Event.EVENT_TYPE_MESSAGE && it.contentAsJsonObject.get("body")?.asString?.contains(words) == true })
            }
            roomIds = rooms.map { it.roomId }
            adapter.clear()
            adapter.addAll(rooms.map { RoomUtils.getRoomDisplayName(this, session, it) })
        }
        results.setOnItemClickListener { _, _, position, _ ->
            ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomIds[position]).navigation(this)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(results)
        })
    }
}
