/*
 * Shows the current user's system tags, custom tags, or both in a RecyclerView, with an empty
 * layout whose button opens the tag manager. onViewCreated builds that status layout and attaches
 * the adapter, and only then does onActivityCreated fetch all tags and listen for bus refresh
 * events, each of which repeats the fetch. displayTags takes the part of the response that matches
 * the TYPE argument. In the combined mode it also posts how many distinct users the tags cover. A
 * second bus subscription only redraws existing rows when the change came from the paired list
 * type.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.components.view.showStatus
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter.TagsListAdapter
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.OrdinaryTagsAdaptersChanged
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory

import kotlinx.android.synthetic.main.finocontacts_fragment_tags_list.*

import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

@SuppressLint("CheckResult")
class TagsListFragment : BaseFragment() {
    private lateinit var statusLayoutManager: StatusLayoutManager
    /**
     * A missing key gives TYPE_SYSTEM. With no arguments at all the value is null, and creating
     * the adapter below then throws.
     */
    private val type by lazy(LazyThreadSafetyMode.NONE) { arguments?.getString("TYPE", "TYPE_SYSTEM") }
    private val isStrangerSelectable by lazy(LazyThreadSafetyMode.NONE) {
        // Defaults to true, so the combined list includes system tags unless the caller passes
        // false.
        arguments?.getBoolean("EXTRA_STRANGLE_SELECTABLE", true) ?: true
    }
    /**
     * NONE skips locking, because this class reads these lazies only from lifecycle callbacks and
     * main-thread subscribers.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { TagsListAdapter(activity!!, type!!) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadTags()
        // Every RefreshTagsManagerViews event triggers a full reload, and this subscription ends
        // at DESTROY_VIEW.
        RxBus.asObservable()
            .filter(RefreshTagsFilter)
            .cast(RefreshTagsManagerViews::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe {
                loadTags()
            }
    }

    private fun loadTags() {
        // Throws if there is no current session. The result is delivered on the main thread
        // because displayTags touches views.
        ContactsApiProvider.api().getAllTags(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tagData ->
                displayTags(tagData)
            }, FetchErrorLogger)
    }


    private fun displayTags(tags: AllTags?) {
        // A null response leaves both the list and the status view unchanged.
        if (tags == null) return
        when (type) {
            "TYPE_SYSTEM" -> adapter.setData(tags.sys)
            "TYPE_CUST" -> adapter.setData(tags.cust)
            "TYPE_ALL" -> {
                // Custom tags come first, followed by system tags only when strangers are
                // selectable.
                val ret = mutableListOf<TagResult>()
                tags.cust?.let { cust -> ret.addAll(cust) }
                if (isStrangerSelectable) tags.sys?.let { sys -> ret.addAll(sys) }
                adapter.setData(ret)
                // Counts distinct users across all merged tags using TagUser equality. For
                // example, tags with users {a, b} and {b, c} post 3.
                val contains = hashSetOf<TagUser>()
                ret.forEach { tagResult ->
                    tagResult.result?.let { users ->
                        contains.addAll(users)
                    }
                }
                RxBus.post(AdvancedFilterLimitRefresh(contains.size))
            }
        }
        // A type string outside the three cases skips the when but still updates the status. Empty
        // status is requested only for a non-system list with zero items.
        adapter.itemCount.let { count ->
            statusLayoutManager.showStatus(count == 0 && type != "TYPE_SYSTEM")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.finocontacts_fragment_tags_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before any displayTags call, because statusLayoutManager is lateinit.
        // onActivityCreated, which starts the loading, runs after this method.
        statusLayoutManager = StatusLayoutManager.Builder(tagList)
            .setEmptyLayout(R.layout.layout_tag_empty)
            .build()
        statusLayoutManager.emptyLayout.findViewById<Button>(R.id.create_tag).apply {
            setOnClickListener(View.OnClickListener {
                TagManagerActivity.start(activity!!, 0)
            })
        }
        tagList.apply {
            layoutManager = LinearLayoutManager(context)
            // The name is qualified because inside apply a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@TagsListFragment.adapter
            setWillNotDraw(false)
        }
        RxBus.asObservable()
                .filter(OrdinaryTagsChangedFilter)
                .cast<OrdinaryTagsAdaptersChanged>(OrdinaryTagsAdaptersChanged::class.java)
                .bindToLifecycle(this)
            .filter {
                // 来自 TYPE_ALL 的变更只刷新其他类型的列表，其他类型的变更只刷新 TYPE_ALL 列表
                if (it.type != "TYPE_ALL") type == "TYPE_ALL"
                else type != "TYPE_ALL"
            }
            .subscribe {
                // Rebinds the rows from the data already held by the adapter, without fetching
                // again.
                adapter.notifyDataSetChanged()
            }

    }

    companion object {
        /**
         * These keys must match the ones read by type and isStrangerSelectable.
         */
        fun newArgs(type: String, isStrangerSelectable: Boolean): Bundle = Bundle().apply {
            // displayTags handles only TYPE_SYSTEM, TYPE_CUST and TYPE_ALL. Any other value leaves
            // the adapter without data from this class.
            putString("TYPE", type)
            putBoolean("EXTRA_STRANGLE_SELECTABLE", isStrangerSelectable)
        }
    }
}
