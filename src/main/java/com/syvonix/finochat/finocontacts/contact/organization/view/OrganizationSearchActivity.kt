/*
 * A contact search screen. Text typed into et_search reaches search() after a 400 ms pause or at
 * once through the keyboard's search action. search() cancels any earlier request, then clears the
 * list for blank input or runs a query. When the contact id extra equals the external-contacts
 * marker, every external user is loaded from the database, converted and filtered in memory.
 * Otherwise the query goes to the contacts API with the type and id extras. Results fill the
 * adapter, or an empty layout shows the query highlighted.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.adapter.FriendSearchAdapter
import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.utility.utils.showSoftInput
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.finocontancts_activity_organization_search.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class OrganizationSearchActivity: BaseActivity() {

    companion object Launcher {

        /**
         * Stores contactId and contactsType as extras that search() reads back; does nothing when
         * activity is null.
         */
        fun start(activity: Activity?, contactsType: String, contactId: String?) {
            activity?.startActivity(Intent(activity, OrganizationSearchActivity::class.java)
                    .putExtra("EXTRA_CONTACT_ID", contactId)
                    .putExtra("EXTRA_CONTACT_TYPE", contactsType))
        }

    }

    /**
     * Assigned in setupRecyclerView(); search() uses it, so onCreate sets it up before the search
     * input.
     */
    private lateinit var adapter: FriendSearchAdapter
    /**
     * Built on first use around the result list, so the screen can switch between the list and a
     * no-result layout; NONE mode does no locking.
     */
    private val statusManager by lazy(LazyThreadSafetyMode.NONE) {
        StatusLayoutManager.Builder(list).apply {
            setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result)
        }.build()
    }
    /**
     * Holds the running search request so the next search can cancel it.
     */
    private var disposable: Disposable? = null
    /**
     * Created once and reused for every no-result highlight.
     */
    private val colorSpan: ForegroundColorSpan by lazy(LazyThreadSafetyMode.NONE) {
        val color = ContextCompat.getColor(this, R.color.color_4285f4)
        ForegroundColorSpan(color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontancts_activity_organization_search)
        initToolBar(toolbar as Toolbar)
        setupRecyclerView()
        setupFinishButton()
        setupSearchInput()
    }

    private fun setupSearchInput() {
        et_search.postDelayed({
            et_search.requestFocus()
            showSoftInput(et_search)
        }, 200L)
        // The keyboard's search key runs the search without waiting for the debounce; returning
        // true consumes that action.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(et_search.text)
                true
            } else false
        }
        // 在 searchText 改变后 0.4 秒会更新搜索结果
        RxTextView.textChanges(et_search)
                .debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .switchMap { Observable.just(it) }
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe {
                    // textChanges also emits the starting empty text, which only clears the list;
                    // the subscription ends at DESTROY.
                    search(it)
                }
    }

    private fun search(query: CharSequence?) {
        // Cancelling first stops a slower response for an older query from overwriting results for
        // the newer one.
        disposable?.dispose()
        // Blank input, such as only spaces, empties the list instead of querying.
        if (query == null || query.isBlank()) {
            statusManager.showSuccessLayout()
            adapter.clearItems()
        } else {
            // The spinner appears at once; the onLoading callbacks then set it visible or gone
            // from their boolean.
            loadingView.visibility = View.VISIBLE
            val contactType = intent.getStringExtra("EXTRA_CONTACT_TYPE")
            val contactId = intent.getStringExtra("EXTRA_CONTACT_ID")
            // Used by both branches: an empty list shows the no-result message, otherwise the
            // results replace the adapter's items.
            val resultConsumer = Consumer<List<FriendAdding>> {
                if (it.isEmpty()) showEmptyResult(query) else {
                    statusManager.showSuccessLayout()
                    adapter.setFriends(it)
                }
            }
            // This marker id picks the local external-user table instead of the remote API.
            if (contactId == "com.syvonix.ExternalContacts.REQ") {
                // Loads the whole table, then keeps users whose name or fcid contains the query,
                // ignoring case; for example "li" matches the name "Alice".
                disposable = Observable.fromCallable(ExternalUserLoader)
                        .bindToLifecycle(this)
                        .map<List<FriendAdding>>(ExternalUserToFriendAdding)
                        .map { found -> found.filter { it.name.contains(query, true) || it.fcid.contains(query, true) } }
                        .asyncIO()
                        .onLoading { loadingView.visibility = if (it) View.VISIBLE else View.GONE }
                        .subscribe(resultConsumer, ExternalSearchErrorPrinter)
            } else {
                // A null contact id is sent as "-1".
                disposable = ContactsApiProvider.get().search(query.toString(), contactType, contactId ?: "-1")
                        .asyncIO()
                        .bindToLifecycle(this)
                        .onLoading {
                            loadingView.visibility = if (it) View.VISIBLE else View.GONE
                        }
                        .subscribe(resultConsumer, FriendSearchErrorPrinter)
            }
        }
    }

    /**
     * Fills the empty layout with a no-result message that highlights the query.
     */
    private fun showEmptyResult(query: CharSequence) {
        val maxLength = 10
        // A query longer than 10 characters is cut to its first 10 plus the ellipsis string;
        // shorter queries stay as typed.
        val highLightText =
                if (query.length > maxLength) query.subSequence(0, maxLength).toString() + getString(R.string.ellipses)
                else query
        val searchNoResultText = getString(R.string.find_no_relative_results, highLightText)
        val searchHighlightSpan = SpannableStringBuilder(searchNoResultText)
        // The span starts at index 5 and covers the query text plus 2 more characters, so the
        // formatted message must be at least endIndex long; for "bob" it colors indices 5 through
        // 9.
        val startIndex = 5
        val endIndex = startIndex + highLightText.length + 2
        searchHighlightSpan.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The text view is filled before the empty layout is shown.
        statusManager.emptyLayout.findViewById<TextView>(R.id.text).text = searchHighlightSpan
        statusManager.showEmptyLayout()
    }

    private fun setupFinishButton() {
        // The finish view closes the screen.
        finish.setOnClickListener { finish() }
    }

    private fun setupRecyclerView() {
        adapter = FriendSearchAdapter(this)
        list.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        list.adapter = adapter
    }

}
