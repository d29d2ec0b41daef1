/*
 * Builds its layout in code, a query field above a result list, and reruns a local search on every
 * text change. Results come only from friends in the local database, with bots excluded, and are
 * matched against the display name or its spelling. Picking a result puts that single user into
 * the model's contacts and opens the mode 1 confirm dialog, which finds or creates the direct
 * room.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult
import com.syvonix.finochat.finocontacts.forward.adapter.SearchResultAdapter
import com.syvonix.finochat.finocontacts.forward.adapter.SearchResultListener
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.isBot

/** Finds a friend by name (or its pinyin) and forwards to them with one tap. */
class ForwardSearcherActivity : BaseActivity(), SearchResultListener {
    private lateinit var adapter: SearchResultAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "搜索"
        val query = EditText(this).apply { hint = "搜索联系人" }
        val list = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@ForwardSearcherActivity) }
        // The adapter reports taps back to this activity as its SearchResultListener.
        adapter = SearchResultAdapter(this, ArrayList(), this, true, SINGLE)
        list.adapter = adapter
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(list)
        })
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Leading and trailing spaces are trimmed, so a query of only spaces clears the list.
            override fun afterTextChanged(s: Editable) = search(s.toString().trim())
        })
    }

    private fun search(query: String) {
        if (query.isEmpty()) {
            adapter.clearResults()
            return
        }
        // Bots are excluded either by the stored flag or by the user ID itself.
        val found = DbService.getLocalContacts().filter { it.isBot != true && !it.toFcid.isBot() }.mapNotNull { friend ->
            val name = RemarkManager.globalDisplayName(friend.toFcid, friend.remark)
            when {
                // A name match passes the query as matchedString, e.g. query "ann" in "Joanna",
                // ignoring case; a match only in the spelling passes null, since the query is not
                // a substring of the shown name.
                name.contains(query, true) -> ContactSearchResult(friend.toFcid, name, query, null, true)
                CharacterParser.getInstance().getSpelling(name).contains(query, true) -> ContactSearchResult(friend.toFcid, name, null, null, true)
                else -> null
            }
        }
        adapter.setResults(found)
    }

    override fun onSingleSelect(userId: String, name: String) {
        val model = intent.getParcelableExtra<BaseForwardModel>("model") ?: return
        // This replaces any earlier contacts, so exactly one person is targeted.
        model.contacts = arrayListOf(userId)
        ChatPresenter.forward(1, supportFragmentManager, model)
    }

    override fun onSelect(userId: String, name: String) = onSingleSelect(userId, name)

    /**
     * Nothing stays ticked, because each tap forwards at once.
     */
    override fun isSelected(userId: String) = false

    override fun onRemoved(userId: String) {}

    companion object {
        /** SearchResultAdapter's one-tap mode. */
        private const val SINGLE = 513

        fun start(activity: Activity, requestCode: Int, model: BaseForwardModel?) {
            activity.startActivityForResult(Intent(activity, ForwardSearcherActivity::class.java).putExtra("model", model), requestCode)
        }
    }
}
