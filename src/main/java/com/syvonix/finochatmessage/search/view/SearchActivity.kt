/*
 * Searches a room's timeline each time the search field changes. search() keeps message events,
 * narrows them to files in file mode, takes their body text, and replaces the list adapter with
 * the matches. The room comes from the "roomId" extra, and the screen closes without one. A first
 * search with an empty query fills the file view at once and leaves the message view empty.
 */
package com.syvonix.finochatmessage.search.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import org.matrix.androidsdk.rest.model.Event

/** Searches one room's messages for the text typed; type "file" lists only its files. */
class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_search)
        val room = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(intent.getStringExtra("roomId"))
        if (room == null) {
            finish()
            return
        }
        // Any type other than "file", including the default "message", searches every message.
        val files = intent.getStringExtra("type") == "file"
        title = if (files) "文件" else "查找聊天记录"
        val input = findViewById<EditText>(R.id.room_search_input)
        val results = findViewById<ListView>(R.id.room_search_results)
        fun search(query: String) {
            // Only the events returned by room.timelineEvents are searched, and events whose
            // content has no body are dropped.
            val found = room.timelineEvents
                .filter { it.type == Event.EVENT_TYPE_MESSAGE }
                .map { it.contentAsJsonObject }
                .filter { !files || it.get("msgtype")?.asString == "m.file" }
                .mapNotNull { it.get("body")?.asString }
                .filter { query.isNotEmpty() && it.contains(query, ignoreCase = true) || files && query.isEmpty() }
            // A fresh adapter replaces the old one on every call.
            results.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, found)
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The query is trimmed, so typing only spaces counts as an empty query.
            override fun afterTextChanged(s: Editable) = search(s.toString().trim())
        })
        // Runs once before any typing so the list shows its starting state.
        search("")
    }

    companion object {
        fun start(context: Context, roomId: String, fromRoom: Boolean, type: String = "message") {
            context.startActivity(Intent(context, SearchActivity::class.java)
                .putExtra("roomId", roomId).putExtra("fromRoom", fromRoom).putExtra("type", type))
        }
    }
}
