/*
 * Loads all of the current user's tags from the contacts API and shows them as chips in a flow
 * layout, custom tags before system ones. The adapter gets this activity as its callback in browse
 * mode, with no overlay or removal maps. A load runs on start. It runs again whenever a
 * RefreshTagsManagerViews event arrives on the bus, which the tag-making screen posts after a
 * save. The menu's one item opens that screen.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterCallback
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews
import com.syvonix.finochat.finocontacts.tags.adapter.TagFlowAdapter
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zhy.view.flowlayout.TagFlowLayout

/** The user's tags as chips (custom and system); a chip previews its users. */
class TagsBrowserActivity : BaseActivity(), AdvancedFilterCallback {
    private lateinit var adapter: TagFlowAdapter

    override val mode = 0
    override val overlayData: Map<TagResult, *>? = null
    override val removalData: Map<TagResult, *>? = null

    override fun onSelected(tagResult: TagResult?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "标签"
        val chips = TagFlowLayout(this).apply { id = R.id.tags }
        setContentView(chips)
        adapter = TagFlowAdapter(this, null)
        chips.setAdapter(adapter)
        load()
        // The bus subscription and each request both stop at DESTROY, so no reload or adapter
        // update reaches a destroyed screen.
        RxBus.asObservable().ofType(RefreshTagsManagerViews::class.java)
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe { load() }
    }

    private fun load() {
        // Needs a signed-in session, because the !! throws when there is none. A failed request
        // only prints its stack trace and leaves the chips as they were.
        ContactsApiProvider.api().getAllTags(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
            .asyncIO()
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe({ adapter.setTags(it.cust.orEmpty() + it.sys.orEmpty()) }, { it.printStackTrace() })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, NEW_TAG, 0, "新建标签").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == NEW_TAG) {
            TagManagerActivity.start(this, 0)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val NEW_TAG = 1

        /**
         * A null activity starts nothing.
         */
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, TagsBrowserActivity::class.java))
        }
    }
}
