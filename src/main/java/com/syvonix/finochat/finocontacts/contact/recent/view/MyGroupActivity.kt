/*
 * Screen that lists the user's group rooms in two tabs: those they created and all they belong to.
 * After the layout is set, the tab strip is linked to the pager. The summaries are then loaded
 * inside lifecycleScope, and the pager gets its adapter only once both lists are filled.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import org.matrix.androidsdk.data.RoomSummary

class MyGroupActivity : BaseActivity() {

    companion object {

        /**
         * A null activity is ignored, so callers can pass a possibly missing host.
         */
        fun start(activity: Activity?) {
            if (activity == null) {
                return
            }
            activity.startActivity(Intent(activity, MyGroupActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_my_group)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        val tab = findViewById<TabLayout>(R.id.tab)
        val pager = findViewById<ViewPager>(R.id.pager)
        // The tabs are linked before any adapter exists. The titles appear once the adapter is
        // assigned at the end of the coroutine.
        tab.setupWithViewPager(pager)
        // Running in lifecycleScope ties the loading to this activity, so it is cancelled if the
        // activity is destroyed first.
        lifecycleScope.launch {
            val createdGroups = ArrayList<RoomSummary>()
            val joinedGroups = ArrayList<RoomSummary>()
            val meId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
            RoomSummaryUtils.loadRoomSummaries(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!).favouriteAndCommonSummaries.forEach { summary ->
                val state = summary.latestRoomState
                val createContent = state.mRoomCreateContent
                // Direct chats are left out of both lists. Every other summary goes into joined,
                // and those created by this user go into created as well, so created is a subset
                // of joined. Example: with three groups, one of them created by this user, joined
                // holds 3 and created holds 1.
                if (!createContent.isDirect) {
                    joinedGroups.add(summary)
                    if (createContent.creator == meId) {
                        createdGroups.add(summary)
                    }
                }
            }
            pager.adapter = GroupPagerAdapter(this@MyGroupActivity, createdGroups, joinedGroups)
        }
    }
}
