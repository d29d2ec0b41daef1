/*
 * Hosts a stack of contact-organization fragments in one activity, with a horizontal breadcrumb
 * list that mirrors the stack. `readIntentExtras` picks the first fragment from the launch extras
 * and adds it through `addFragment`. Later fragments arrive through `pushFragment`, and
 * `popFragment` or `popFragments` unwind them. Every push or pop goes through `showFragment`,
 * which sets the toolbar title and adds or removes one breadcrumb, so `fragmentStack` and the
 * navigator adapter stay the same depth. The contact-selection callbacks return fixed values, so
 * this screen only browses and never selects.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.adapter.NavigatorAdapter
import com.syvonix.finochat.finocontacts.contact.organization.callback.NavigationStackCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import kotlinx.android.synthetic.main.finocontacts_activity_organization.*

class OrganizationActivity : BaseActivity(), ContactsCallback, NavigationStackCallback {
    // Bottom-to-top list of the fragments in the container. Index 0 is the first fragment, which
    // `onBackPressed` never pops.
    private val fragmentStack = ArrayList<Fragment>(4)
    // Created without locking, so it must only be touched from the main thread, as all the callers
    // here are.
    private val navigatorAdapter: NavigatorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NavigatorAdapter(this)
    }

    // Pops every fragment above the navigation item at endCount
    override fun popFragments(endCount: Int, top: Int) {
        // Pops `top - 1 - endCount` times. For example, top = 4 and endCount = 1 gives i = 3, then
        // 2, which is two pops. Nothing happens if `top - 1 <= endCount + 1`.
        for (i in top - 1 downTo endCount + 1) {
            popFragment()
        }
    }

    // Needs at least two fragments on the stack, otherwise `top - 1` is out of range.
    // `onBackPressed` checks this, but `popFragments` callers must ensure it themselves.
    private fun popFragment() {
        val top = fragmentStack.lastIndex
        val newTop = fragmentStack[top - 1]
        // Called with the new top so the title switches to it, and with `false` so the last
        // breadcrumb is removed.
        showFragment(newTop, false)
        supportFragmentManager.beginTransaction().apply {
            show(newTop)
            remove(fragmentStack[top])
        }.commit()
        // The list entry is removed only after the transaction has been built, because the
        // transaction reads `fragmentStack[top]`.
        fragmentStack.removeAt(top)
    }

    // Assumes the stack is already non-empty. After the add, `lastIndex - 1` points to the
    // previous top, which gets hidden rather than removed so it can be shown again on pop.
    override fun pushFragment(fragment: Fragment) {
        showFragment(fragment, true)
        fragmentStack.add(fragment)
        supportFragmentManager.beginTransaction().apply {
            hide(fragmentStack[fragmentStack.lastIndex - 1])
            add(R.id.container, fragment)
        }.commit()
    }

    // Used only for the first fragment, because there is nothing underneath to hide.
    private fun addFragment(fragment: Fragment) {
        showFragment(fragment, true)
        fragmentStack.add(fragment)
        supportFragmentManager.beginTransaction().apply {
            add(R.id.container, fragment)
        }.commit()
    }

    private fun showFragment(fragment: Fragment?, increased: Boolean) {
        // When this returns early, the title and breadcrumbs are left unchanged for this push or
        // pop.
        if (fragment == null || fragment.arguments == null) {
            Log.e("OrganizationActivity", "fragment or its argument is null.")
            return
        }
        val argument = fragment.arguments
        val current = argument?.getString("EXTRA_BUNDLE_NAME", null)

        supportActionBar?.let {
            if (current != null) {
                it.title = current
            }
        }
        if (increased) {
            // A fragment with no name still adds an empty breadcrumb, so the breadcrumb count
            // keeps matching the stack depth.
            getNavigationAdapter().addName(current ?: "")
        } else {
            getNavigationAdapter().removeLast()
        }
        // Scrolls to the newest breadcrumb. Its index is `itemCount - 1`.
        navigation.smoothScrollToPosition(getNavigationAdapter().itemCount - 1)
    }

    private fun setupNavigation(botType: String?) {
        // For `mybots` the breadcrumbs are hidden but still filled, so the push and pop
        // bookkeeping works the same way.
        if (botType == "mybots") {
            navigation.visibility = View.GONE
        }
        navigation.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        navigation.adapter = getNavigationAdapter()
        // A fixed root label is added before any fragment name, so the first fragment's breadcrumb
        // sits at index 1.
        getNavigationAdapter().addName("通讯录")
    }

    private fun setupSearcher(botType: String?, organizationId: String?) {
        // `selectStatus` always returns 0 here, so in practice only `botType` decides whether the
        // searcher is shown.
        if (selectStatus() == 0 && botType != "mybots") {
            searcher.visibility = View.VISIBLE
            searcher.setOnClickListener {
                OrganizationSearchActivity.start(this, botType ?: "", organizationId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_organization)

        initToolBar(toolbar)

        readIntentExtras()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The last remaining fragment is never popped. Going back from it closes the activity
        // instead.
        if (fragmentStack.size > 1) {
            popFragment()
        } else {
            clearAndFinish()
        }
    }

    private fun clearAndFinish() {
        fragmentStack.clear()
        finish()
    }

    private var strangerSelectable = true
    override fun isStrangerSelectable(): Boolean = strangerSelectable

    private var meSelectable = true
    override fun isMeSelectable(): Boolean = meSelectable

    // Always empty. `candidatesList` returns the same list.
    private val members: List<String> = emptyList()
    override fun membersJoined(): List<String> {
        return members
    }


    override fun onClicked(userId: String, userName: String) {}
    override fun onRemoved(userId: String) {}
    override fun candidatesList(): List<String> {
        return members
    }

    override fun selectStatus(): Int = 0

    private var botType: String? = null

    private fun getNavigationAdapter(): NavigatorAdapter {
        return navigatorAdapter
    }

    private fun readIntentExtras() {
        val organizationId = intent.getStringExtra("EXTRA_ID")
        val organizationName = intent.getStringExtra("EXTRA_NAME") ?: "组织"
        // This local value comes from `EXTRA_TYPE` and shadows the `botType` field, which is read
        // from `EXTRA_BOT_TYPE` on the next lines.
        val botType = intent.getStringExtra("EXTRA_TYPE")
        strangerSelectable = intent.getBooleanExtra("EXTRA_IS_STRANGER_SELECTABLE", true)
        meSelectable = intent.getBooleanExtra("EXTRA_IS_ME_SELECTABLE", true)
        this.botType = intent.getStringExtra("EXTRA_BOT_TYPE")

        // A fixed external-contacts id and `"-1"` choose special fragment factories. Any other id,
        // including null when the extra is missing, goes to `newInstanceWithId`.
        val fragment = when (organizationId) {
            "com.syvonix.ExternalContacts.REQ" -> OrganizationFragment.newExternalInstance(strangerSelectable)
            "-1" ->
                OrganizationFragment.newBotInstance(
                    botType,
                    organizationName,
                    strangerSelectable,
                    botType = this.botType
                )
            else ->
                OrganizationFragment.newInstanceWithId(
                    organizationId,
                    botType,
                    organizationName,
                    strangerSelectable
                )
        }
        setupSearcher(botType, organizationId)
        // Must run before `addFragment`, so the root breadcrumb comes before the first fragment's
        // name.
        setupNavigation(botType)
        addFragment(fragment)
    }

    companion object {
        fun start(context: Context, id: String) {
            context.startActivity(Intent(context, OrganizationActivity::class.java).apply {
                putExtra("EXTRA_ID", id)
            })
        }

        fun startAsFriend(context: Context, id: String, type: String, name: String) {
            context.startActivity(Intent(context, OrganizationActivity::class.java).apply {
                putExtra("EXTRA_ID", id)
                putExtra("EXTRA_TYPE", type)
                putExtra("EXTRA_NAME", name)
                // Only this starter sets `EXTRA_BOT_TYPE`. The other starters leave the field
                // null.
                putExtra("EXTRA_BOT_TYPE", "friend")
            })
        }

        fun startWithType(context: Context, id: String, type: String, name: String) {
            context.startActivity(Intent(context, OrganizationActivity::class.java).apply {
                putExtra("EXTRA_ID", id)
                putExtra("EXTRA_TYPE", type)
                putExtra("EXTRA_NAME", name)
            })
        }
    }

}
