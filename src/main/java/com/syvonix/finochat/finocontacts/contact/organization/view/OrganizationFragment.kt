/*
 * Shows one contact list: members and branches of an organization, contacts of a type, or external
 * users, with letter jumps, an empty view and a select-all toggle. The companion factories write
 * the arguments that loadData reads to choose the source. Each source runs on the io scheduler, is
 * bound to the fragment lifecycle and ends in showBranches on the main thread. Loaded users pile
 * up in members, which refreshSelectAll and the select-all click handler compare with the host
 * ContactsCallback's candidates and joined members. The select-all view exists only after the
 * options menu is built in select mode 2, so every access to it goes through a null check.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.adapter.OrganizationAdapter
import com.syvonix.finochat.finocontacts.common.organization.listener.OrganizationListener
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.FragmentCallback
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.db.OrganizationUser
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SideBar
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException

private const val TAG = "OrganizationFragment"
private const val EXTRA_BUNDLE_ID = "EXTRA_BUNDLE_ID"
private const val EXTRA_BUNDLE_TYPE = "EXTRA_BUNDLE_TYPE"
private const val EXTRA_BUNDLE_NAME = "EXTRA_BUNDLE_NAME"
private const val EXTRA_BUNDLE_NON_FRIEND = "EXTRA_BUNDLE_NON_FRIEND"
private const val EXTRA_BUNDLE_ME_SELECTABLE = "EXTRA_BUNDLE_ME_SELECTABLE"
private const val EXTRA_BOT_TYPE = "EXTRA_BOT_TYPE"
/**
 * newExternalInstance stores this as the id, and loadData tests for it before any other case, so
 * the external list is loaded instead of an organization.
 */
private const val EXTRA_BUNDLE_ID_EXTERNAL = "com.syvonix.ExternalContacts.REQ"
/**
 * Only in this select mode does onCreateOptionsMenu inflate the select-all button; in other modes
 * selectAllView stays null.
 */
private const val SELECT_MODE_BACKUP = 2

/**
 *  - [.EXTRA_BUNDLE_TYPE], [.EXTRA_BUNDLE_NAME] must not be null
 */
@SuppressLint("CheckResult")
class OrganizationFragment : BaseFragment(), OrganizationListener, FragmentCallback {

    private lateinit var recyclerView: RecyclerView
    private lateinit var noMemberView: View
    private lateinit var adapter: OrganizationAdapter
    /**
     * Lazy without locking because it is only touched from main-thread callbacks; the same manager
     * outlives each view of the fragment.
     */
    private val listLayoutManager: LinearLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        LinearLayoutManager(activity).apply { isSmoothScrollbarEnabled = true }
    }
    /**
     * These read the arguments written by the companion factories, and arguments!! throws if none
     * were set; botType and organizationId are null when the chosen factory did not store them.
     */
    private val botType by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getString(
            EXTRA_BOT_TYPE
        )
    }
    private val organizationId by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getString(
            EXTRA_BUNDLE_ID
        )
    }
    private val organizationType by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getString(
            EXTRA_BUNDLE_TYPE, null
        )
    }
    private var selectAllView: TextView? = null
    /**
     * Falls back to 0 when the activity does not implement ContactsCallback, and then no
     * select-all menu is created.
     */
    private val selectMode: Int get() = (activity as? ContactsCallback)?.selectStatus() ?: 0
    /**
     * Holds every user from every showBranches call; the select-all logic walks this list, not the
     * adapter.
     */
    private val members = arrayListOf<OrganizationUser>()

    private fun initNoMemberView(view: View) {
        noMemberView = view.findViewById(R.id.contacts_no_member)
    }

    /**
     * A count of zero only reveals the empty view and leaves members and the adapter untouched;
     * otherwise the empty view is hidden and users are appended to members, not swapped in.
     */
    private fun showBranches(branchesList: BranchesList) {
        if (branchesList.count == 0) {
            noMemberView.visibility = View.VISIBLE
        } else {
            noMemberView.visibility = View.GONE
            members.addAll(branchesList.users)
            selectAllView?.isEnabled = selectMode == SELECT_MODE_BACKUP &&
                    branchesList.users.isNotEmpty()
            // onCreateOptionsMenu makes the same two calls, so whichever comes last, data or menu,
            // sees both a non-null selectAllView and the filled members.
            refreshSelectAll()
            setupSelectAll(branchesList.users.isEmpty())

            adapter.loadBranches(
                branchesList.branches,
                branchesList.users,
                branchesList.sortBy
            )
        }
    }

    /**
     * Used when there is no organization id: asks for all contacts of the type for the current
     * session's user, passing botType along; currentSession!! throws if no session exists.
     */
    private fun loadByType(type: String) {
        ContactsApiProvider.get().getAllContactsObservable(
            ServiceFactory.getInstance()
                .sessionManager.currentSession!!.myUserId,
            type,
            botType
        )
            .bindToLifecycle(this)
            .doOnNext { branchesList ->
                if (botType == "BotAllHolder") {
                    // Only for the BotAllHolder list, each user is marked a friend when a Friend
                    // row with a matching ToFcid exists; this runs on the io thread because
                    // observeOn comes after it.
                    branchesList.users.forEach {
                        it.isFriend = DbService.daoSession.friendDao
                            .queryBuilder()
                            .where(
                                FriendDao.Properties.ToFcid
                                    .eq(it.fcid)
                            ).unique() != null
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { branchesList -> showBranches(branchesList) },
                { e -> showLoadError(e) })
    }

    /**
     * Loads one organization by id; OrganizationTypeSetter stamps the requested type on every
     * branch before the list reaches the main thread.
     */
    private fun loadByIdAndType(id: String, type: String) {
        ContactsApiProvider.get().getOrganizationObservable(
            type = type,
            id = id
        )
            .bindToLifecycle(this)
            .doOnNext(OrganizationTypeSetter(type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { branchesList -> showBranches(branchesList) },
                { e -> showLoadError(e) })
    }

    /**
     * A socket timeout gets a short toast with a fixed message, any other error a long toast with
     * the network string; both are logged.
     */
    private fun showLoadError(e: Throwable) {
        if (e is SocketTimeoutException) {
            Toast.makeText(
                requireActivity(),
                "服务连接超时",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                requireActivity(),
                R.string.error_please_check_the_network,
                Toast.LENGTH_LONG
            )
                .show()
        }
        Log.e(TAG, "networkException", e)
    }

    /**
     * Re-enables the view on every call, so callers that need it disabled set isEnabled to false
     * afterwards; true shows the select-all label, false the cancel label.
     */
    private fun setSelectAllText(select: Boolean) {
        selectAllView?.isEnabled = true
        selectAllView?.text =
                if (select) {
                    "全选"
                } else {
                    "取消全选"
                }
    }

    private fun initRecyclerView(view: View) {
        adapter = OrganizationAdapter(activity!!, this, botType)
        // Missing flags default to true, so strangers and the user's own entry stay selectable
        // unless a factory said otherwise.
        adapter.setStrangerSelectable(arguments!!.getBoolean(EXTRA_BUNDLE_NON_FRIEND, true))
        adapter.setIncludeSelf(arguments!!.getBoolean(EXTRA_BUNDLE_ME_SELECTABLE, true))
        recyclerView = view.findViewById(R.id.organization_recycler_view)
        recyclerView.apply {
            setWillNotDraw(false)
            layoutManager = listLayoutManager
            adapter = this@OrganizationFragment.adapter
        }
    }

    /**
     * An empty list leaves the button disabled with the select-all label and installs no click
     * handler.
     */
    private fun setupSelectAll(empty: Boolean) {
        if (empty) {
            setSelectAllText(true)
            selectAllView?.isEnabled = false
        } else {
            // On click, checks whether every eligible member is already a candidate, skipping
            // joined members and, when strangers are not selectable, members with no Friend row.
            // Example: A joined, B a candidate, C not: A is skipped, B keeps toSelect true, C
            // turns it false and the loop stops, so everyone is selected and the label becomes
            // cancel.
            selectAllView?.setOnClickListener {
                // The cast throws if the host activity does not implement ContactsCallback.
                val contactsCallback = activity as ContactsCallback
                val candidates = contactsCallback.candidatesList()
                var toSelect = true
                for (member in members) {
                    if (contactsCallback.membersJoined().contains(member.fcid)) {
                        continue
                    }
                    val friend = DbService.daoSession.friendDao
                        .queryBuilder()
                        .where(
                            FriendDao.Properties
                                .ToFcid
                                .eq(member.fcid)
                        )
                        .unique()

                    if (!contactsCallback.isStrangerSelectable()) {
                        if (friend == null) {
                            continue
                        }
                    }

                    toSelect = toSelect and candidates.contains(member.fcid)

                    if (!toSelect) {
                        break
                    }
                }

                // Still true means no eligible member was left unselected, or none was eligible,
                // so this click clears the selection.
                if (toSelect) {
                    adapter.notifyUsersSelected(false)
                    setSelectAllText(true)
                } else {
                    adapter.notifyUsersSelected(true)
                    setSelectAllText(false)
                }
            }
        }
    }

    /**
     * The external sentinel wins first; a null or "-1" id lists by type, which is the only path
     * for newBotInstance since it stores no id; any other id loads that organization.
     */
    private fun loadData() {
        val id = organizationId
        val type = organizationType
        if (id == EXTRA_BUNDLE_ID_EXTERNAL) {
            loadExternalContacts()
        } else if (id == null || id == "-1") {
            loadByType(type)
        } else {
            loadByIdAndType(id, type)
        }
    }

    private fun initSideBar(view: View) {
        requireView().findViewById<SideBar>(R.id.sidebar).setTextView(view.findViewById(R.id.dialog))
        requireView().findViewById<SideBar>(R.id.sidebar).setSorted(true)
        requireView().findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // The arrow entry scrolls to the top; other entries jump to the first row of their
                // first letter, and a negative position means the letter has no row and is
                // ignored.
                if (s == "↑") {
                    listLayoutManager.scrollToPositionWithOffset(0, 0)
                } else {
                    val position = adapter.positionOfLetter(s[0])
                    if (position >= 0) {
                        listLayoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        })
    }

    /**
     * The loader's list of external users is read on the io thread and turned by BranchesMapper
     * into a users-only list before showBranches.
     */
    private fun loadExternalContacts() {
        Observable.fromCallable(ExternalUserLoader)
            .bindToLifecycle(this)
            .map(BranchesMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showBranches(it) }, { showLoadError(it) })
    }

    /**
     * Counts members that cannot be picked (joined, or strangers when strangers are not
     * selectable) as exclude, and eligible candidates as include. All excluded disables the
     * button; all eligible selected shows cancel; else select all. Example: 4 members, 1 joined, 1
     * stranger not selectable: exclude 2, and include 2 shows cancel. No members gives 0 == 0 and
     * disables it.
     */
    private fun refreshSelectAll() {
        val contactsCallback = activity as ContactsCallback
        val candidates = contactsCallback.candidatesList()
        val candidatesCount = members.size
        var exclude = 0
        var include = 0
        for (member in members) {
            if (contactsCallback.membersJoined().contains(member.fcid)) {
                exclude++
                continue
            }
            val friend = DbService.daoSession.friendDao
                .queryBuilder()
                .where(
                    FriendDao.Properties
                        .ToFcid
                        .eq(member.fcid)
                )
                .unique()

            if (!contactsCallback.isStrangerSelectable()) {
                if (friend == null) {
                    exclude++
                    continue
                }
            }
            if (candidates.contains(member.fcid)) {
                include++
            }
        }

        if (exclude == candidatesCount) {
            setSelectAllText(true)
            selectAllView?.isEnabled = false
        } else if (include == candidatesCount - exclude) {
            setSelectAllText(false)
        } else {
            setSelectAllText(true)
        }
    }

    /**
     * Listener callback that recomputes the label from the host's current candidates.
     */
    override fun onSelectionChanged() {
        refreshSelectAll()
    }

    /**
     * An empty letter list hides the side bar; otherwise its letters are replaced and it is
     * redrawn.
     */
    override fun onSidebarLettersChanged(list: ArrayList<String>) {
        val sideBar = requireView().findViewById<SideBar>(R.id.sidebar)
        if (list.isNotEmpty()) {
            sideBar.apply {
                clear()
                addAll(list)
                visibility = View.VISIBLE
                invalidate()
            }
        } else {
            sideBar.visibility = View.GONE
        }
    }

    override fun resetSelectAll() {
        setSelectAllText(true)
    }

    /**
     * Menu creation can come before or after the data arrives, so the button's label and click
     * handler are also set up here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (selectMode != SELECT_MODE_BACKUP) {
            return
        }

        inflater.inflate(R.menu.finocontacts_menu_select_all_s, menu)
        val item = menu.findItem(R.id.selectAll)
        selectAllView = item.actionView.findViewById(R.id.textBtn)
        refreshSelectAll()
        setupSelectAll(members.isEmpty())
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.finocontacts_fragment_organization,
            container,
            false
        )
    }

    override fun onDestroyView() {
        // Disposed before the view goes away so the adapter holds nothing past the view's life;
        // the manager leaves the old list, so a new view's list can take it.
        adapter.dispose()
        recyclerView.layoutManager = null
        super.onDestroyView()
    }

    override fun onRefresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * For the mybots type, friend bots reload on every resume, while the BotAllHolder list only
     * rebinds its rows.
     */
    override fun onResume() {
        super.onResume()
        if (organizationType == "mybots") {
            if (botType == "friend") {
                loadData()
            } else if (botType == "BotAllHolder") {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The adapter, side bar and empty view are set up before loadData starts the request whose
     * result uses them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        initRecyclerView(view)
        initSideBar(view)
        initNoMemberView(view)
        loadData()
    }

    companion object {

        /**
         * A null id makes loadData list by type instead of loading one organization.
         */
        fun newInstanceWithId(
            id: String?, type: String, name: String, isNonFriendSelectable: Boolean = true,
            isMeSelectable: Boolean = true
        ): OrganizationFragment {
            val fragment = OrganizationFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_BUNDLE_ID, id)
            bundle.putString(EXTRA_BUNDLE_TYPE, type)
            bundle.putString(EXTRA_BUNDLE_NAME, name)
            bundle.putBoolean(EXTRA_BUNDLE_NON_FRIEND, isNonFriendSelectable)
            bundle.putBoolean(EXTRA_BUNDLE_ME_SELECTABLE, isMeSelectable)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Stores no id, so loadData always takes the by-type path with this botType.
         */
        fun newBotInstance(
            type: String, name: String, isNonFriendSelectable: Boolean = true,
            isMeSelectable: Boolean = true, botType: String? = null
        ): OrganizationFragment {
            val fragment = OrganizationFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_BUNDLE_TYPE, type)
            bundle.putString(EXTRA_BUNDLE_NAME, name)
            bundle.putBoolean(EXTRA_BUNDLE_NON_FRIEND, isNonFriendSelectable)
            bundle.putBoolean(EXTRA_BUNDLE_ME_SELECTABLE, isMeSelectable)
            bundle.putString(EXTRA_BOT_TYPE, botType)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Stores the external sentinel as the id and no type; loadData tests the sentinel before
         * it looks at the type.
         */
        fun newExternalInstance(
            isNonFriendSelectable: Boolean = true,
            isMeSelectable: Boolean = true
        ): OrganizationFragment {
            val fragment = OrganizationFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_BUNDLE_ID, EXTRA_BUNDLE_ID_EXTERNAL)
            bundle.putBoolean(EXTRA_BUNDLE_NON_FRIEND, isNonFriendSelectable)
            bundle.putBoolean(EXTRA_BUNDLE_ME_SELECTABLE, isMeSelectable)
            fragment.arguments = bundle
            return fragment
        }
    }
}
