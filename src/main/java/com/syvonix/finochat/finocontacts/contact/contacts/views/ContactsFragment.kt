/*
 * Shows a contacts list made of fixed entry rows, organization groups, an optional
 * external-contacts row and friends grouped by first pinyin letter, with a side bar that jumps to
 * each letter. A load runs through subscribeContacts: it fetches from ContactManager and falls
 * back to the local database. Friends are filtered and given pinyin off the main thread. On the
 * main thread buildOrganizationItems and buildRcsContacts fill their lists, and refreshAdapter
 * joins them with the header rows when the stream completes. Matrix sync, membership and presence
 * events and RxBus contact events trigger reloads, mostly through a debounced subject.
 * selectStatus and extraStatus decide which rows appear.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.forward.adapter.ContactsAdapter as ReContactsAdapter
import com.syvonix.finochat.finocontacts.list.decorator.ClickableItemDecorator
import com.syvonix.finochat.finocontacts.list.decorator.EmptyDecorator
import com.syvonix.finochat.finocontacts.list.decorator.FriendDecorator
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator
import com.syvonix.finochat.finocontacts.list.decorator.GroupDecorator as OrganizationDecorator
import com.syvonix.finochat.finocontacts.list.decorator.SelectableDecorator
import com.syvonix.finochat.finocontacts.list.decorator.SeparatorDecorator
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.FragmentCallback
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationActivity
import com.syvonix.finochat.finocontacts.contact.recent.view.MyGroupActivity
import com.syvonix.finochat.finocontacts.contact.tags.browser.view.TagsBrowserActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.db.GroupBusiness
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.contacts.ContactManager
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.isSameDomain
import com.syvonix.finochat.repository.matrix.waitReady
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SideBar
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.finocontacts_fragment.*
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.User
import org.matrix.androidsdk.util.JsonUtils

@SuppressLint("CheckResult")
class ContactsFragment : BaseFragment(), FragmentCallback {

    /**
     * Created on first access, which must happen while the fragment is attached, because
     * activity!! throws otherwise.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { ReContactsAdapter(activity!!) }
    /**
     * Read once from the host activity's intent and cached. It falls back to 0 when the activity
     * or the extra is missing. It is compared with 1024 in addTagsEntry and 769 in
     * buildOrganizationItems.
     */
    private val extraStatus by lazy {
        activity?.intent?.getIntExtra(EXTRA_STATUS, 0) ?: 0
    }
    /**
     * Maps each side-bar label to its index in the combined list given to the adapter. It is
     * rebuilt by updateSideBar and read by the side-bar touch listener.
     */
    private val letterPositions = mutableMapOf<String, Int>()
    /**
     * Each onNext is a reload request. The value itself is ignored.
     */
    private val refreshSubject = PublishSubject.create<Boolean>()

    init {
        // Bursts of refresh requests within 400 ms collapse into one emission. The subscription
        // ends with the fragment, not its view, so a recreated view's requests still reload.
        refreshSubject.debounce(400, TimeUnit.MILLISECONDS)
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe { subscribeContacts() }
    }

    /**
     * Holds the load in flight. subscribeContacts disposes it before starting another, so an older
     * load cannot overwrite a newer one.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Stays 0 unless the host implements ContactsCallback. A value of 0 shows the full header set
     * and allows the external-contacts row. Any other value shows only the tag entry, and only
     * when extraStatus allows it.
     */
    private var selectStatus = 0
    /**
     * The three lists below are rebuilt independently and joined in this order by refreshAdapter.
     */
    private val headerItems = mutableListOf<ItemDecorator>()
    private val organizationItems = mutableListOf<ItemDecorator>()
    private val contactItems = mutableListOf<FriendDecorator>()

    /**
     * Added to the session's data handler in onViewCreated and removed in onDestroyView.
     */
    private val eventListener = object : MXEventListener() {
        override fun onInitialSyncComplete(toToken: String?) {
            refreshSubject.onNext(true)
        }

        // Requests a reload only for events that pass all three filters. Initial sync must be
        // complete, the membership must be invite, leave or join, and the event's state key must
        // be the current user's id. The filters run on a computation thread, and the request is
        // sent from the main thread.
        override fun onLiveEvent(event: Event, roomState: RoomState?) {
            Observable.just(0)
                .bindUntilEvent(this@ContactsFragment, FragmentEvent.DESTROY_VIEW)
                .filter {
                    val session = ServiceFactory.getInstance().sessionManager.currentSession!!
                    val dataHandler = session.dataHandler
                    dataHandler != null && dataHandler.isInitialSyncComplete
                }
                .filter {
                    // A missing content or membership gives null, which matches none of the three
                    // values, so the event is dropped.
                    val membership = JsonUtils.toEventContent(event.contentAsJsonObject)?.membership
                    membership == "invite"
                            || membership == "leave"
                            || membership == "join"
                }
                .filter {
                    val selfId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                    return@filter TextUtils.equals(event.stateKey, selfId)
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refreshSubject.onNext(true)
                }
        }

        // Reloads only when the user whose presence changed is stored in the local friend table.
        // The query runs on the IO thread. NULL_FRIEND stands in for "not found" because RxJava 2
        // streams cannot emit null. This path calls subscribeContacts directly rather than through
        // the debounced subject.
        override fun onPresenceUpdate(event: Event?, user: User?) {
            super.onPresenceUpdate(event, user)
            user ?: return
            Observable.fromCallable {
                val friend = DbService.daoSession.friendDao
                    .queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(user.user_id))
                    .unique()
                friend ?: Friend.NULL_FRIEND
            }.filter {
                it != Friend.NULL_FRIEND
            }.bindToLifecycle(this@ContactsFragment)
                .asyncIO()
                .subscribe({
                    subscribeContacts()
                }, {
                    Log.e("ContactsFragment", "onPresenceUpdate", it)
                })
        }
    }

    /**
     * Rebinds the current items without fetching anything.
     */
    override fun onRefresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Adds the tag entry only when extraStatus is 1024. The entry opens TagsTypesActivity for a
     * result under REQUEST_CODE_CREATE_CHAT, which onActivityResult handles.
     */
    private fun addTagsEntry() {
        if (extraStatus != 1024) {
            return
        }
        headerItems.add(EmptyDecorator.INSTANCE)
        headerItems.add(ClickableItemDecorator("标签建群", R.drawable.sdk_contacts_ic_label, {
            TagsTypesActivity.start(this@ContactsFragment, 1, REQUEST_CODE_CREATE_CHAT)
        }, false))
    }

    /**
     * Replaces organizationItems with one row per custom group, leaving the first group
     * unselected. It appends the external-contacts row when external contacts exist and either
     * selectStatus is 0 or extraStatus is 769. That row is told whether any group rows come before
     * it. Only the lists change here; the adapter is updated later, when the load completes.
     */
    private fun buildOrganizationItems(contactGroups: GroupBusiness) {
        // filter 我的机器人
        val customContacts = contactGroups.CustomContacts.filter { it.type != "mybots" }

        organizationItems.clear()
        organizationItems.addAll(customContacts.map { OrganizationDecorator(it) })
        if (organizationItems.isNotEmpty()) {
            (organizationItems[0] as OrganizationDecorator).setSelected(false)
        }
        if (selectStatus == 0 || extraStatus == 769) {
            val externalFriends = contactGroups.ExternalContacts
            if (!externalFriends.isNullOrEmpty()) {
                val selectable = SelectableDecorator(organizationItems.isNotEmpty())
                organizationItems.add(selectable)
            }
        }
        buildRcsContacts(contactGroups)
    }

    /**
     * "↑" is always the first label and maps to position 0, the top of the list. Only friend rows
     * with a non-blank header add a label, and buildRcsContacts gives a header to just the first
     * friend of each letter. So each letter appears once, pointing at that friend. Example: with 8
     * header and group rows, friends "AN", "AO", "BO" give A→8 and B→10.
     */
    private fun updateSideBar(rawData: List<ItemDecorator>) {
        sidebar.clear()
        letterPositions.clear()
        sidebar.add("↑")
        letterPositions["↑"] = 0
        rawData.forEachIndexed { index, decorator ->
            if (decorator is FriendDecorator) {
                val header = decorator.header
                if (header.isNotBlank()) {
                    letterPositions[header] = index
                    sidebar.add(header)
                }
            }
        }
        if (letterPositions.isNotEmpty()) {
            sidebar.apply {
                this.visibility = View.VISIBLE
                this.invalidate()
            }
        } else {
            sidebar.apply {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * Relies on RCSContacts already being sorted by pinyin. The first friend for each leading
     * character gets that character as its header, and later friends with the same character keep
     * their default header. Any character outside A–Z maps to '·'. Example: "1X", "AN", "AO", "BO"
     * yields the headers "·", "A", (none), "B".
     */
    private fun buildRcsContacts(contactGroups: GroupBusiness) {
        val headers = mutableSetOf<Char>()
        val decorators = contactGroups.RCSContacts.map(::FriendDecorator)
        decorators.forEach { decorator ->
            val header = decorator.friend.pinyin.first().toUpperCase()
            val mappedHeader = when (header in 'A'..'Z') {
                true -> header
                else -> '·'
            }
            if (!headers.contains(mappedHeader)) {
                decorator.header = mappedHeader.toString()
                headers.add(mappedHeader)
            }
        }
        contactItems.clear()
        contactItems.addAll(decorators)
    }

    /**
     * Throws if the fragment is detached. onCreate calls it while the host activity exists, so
     * selectStatus is set before buildHeaderItems reads it.
     */
    private fun readSelectStatus() {
        val activity = activity ?: throw NullPointerException("The host activity is null...")
        if (activity is ContactsCallback) {
            selectStatus = activity.selectStatus()
        }
    }

    /**
     * Starts a new load and cancels any earlier one. The fetch runs on the IO thread and the
     * filtering on a computation thread. List building happens on the main thread, and the whole
     * load is tied to the view's lifetime.
     */
    private fun subscribeContacts() {
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val mxid = session!!.myUserId
        val pinyinComparator = Comparator<Friend> { first, second ->
            first.pinyin.compareTo(second.pinyin)
        }
        loadDisposable?.dispose()
        // The fallback observable is built here, but its database queries run only if the fetch
        // fails. The doOnNext below processes both sources alike.
        loadDisposable = fetchContacts()
            .onErrorResumeNext(fetchFromDatabase())
            .subscribeOn(Schedulers.io())
            .compose(bindUntilEvent<GroupBusiness>(FragmentEvent.DESTROY_VIEW))
            .observeOn(Schedulers.computation())
            .doOnNext {
                // 过滤机器人
                val friends = it.RCSContacts.filter { friend ->
                    return@filter friend.isBot==false && isSameDomain(friend.toFcid, mxid)
                }
                // The name shown for the contact is turned into pinyin and upper-cased with
                // Locale.ROOT, so the sort order does not depend on the device locale.
                for (item in friends) {
                    val name = RemarkManager.globalDisplayName(item.toFcid).trim()
                    val pinyin = CharacterParser.getInstance().getSpelling(name).toUpperCase(Locale.ROOT)
                    item.pinyin = pinyin
                }

                // The sorted order is what buildRcsContacts needs to assign each letter header to
                // the first friend of that letter.
                it.RCSContacts = friends.sortedWith(pinyinComparator)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each emission only rebuilds the group and friend lists. The adapter is refreshed
                // on completion, so after an error the list keeps its previous contents.
                buildOrganizationItems(it)
            }, {
                Log.e("ReContactsFragment", "getContactsGroups", it)
            }, {
                refreshAdapter()
            })
    }

    /**
     * With selectStatus 0 it adds a separator and four entry rows. Otherwise it adds only the
     * optional tag entry. Either way it ends with a spacer that separates the headers from the
     * groups.
     */
    private fun buildHeaderItems() {
        // Built again with each view: cleared first, or a new view listed the entries twice.
        headerItems.clear()
        if (selectStatus == 0) {
            headerItems.add(SeparatorDecorator())
            headerItems.add(ClickableItemDecorator("新的邀请", R.drawable.sdk_contacts_ic_newchat, {
                FragmentContainerActivity.startRoute(context!!, "/finoconversation/invitedConversationsFragment", "新的邀请")
            }))
            headerItems.add(ClickableItemDecorator("我的群组", R.drawable.sdk_contacts_ic_group, {
                MyGroupActivity.start(activity)
            }))
            headerItems.add(ClickableItemDecorator("标签", R.drawable.sdk_contacts_ic_label, {
                TagsBrowserActivity.start(activity)
            }))
            headerItems.add(ClickableItemDecorator("我的机器人", R.drawable.sdk_contacts_ic_botcenter, {
                OrganizationActivity.startAsFriend(activity!!, "-1", "mybots", "我的机器人")
            }, false))
        } else {
            addTagsEntry()
        }
        headerItems.add(EmptyDecorator.INSTANCE)
    }


    /**
     * Network source for a load. subscribeContacts switches to fetchFromDatabase if this fails.
     */
    private fun fetchContacts(): Observable<GroupBusiness> {
        return ContactManager.fetchContact()
    }

    /**
     * 当接口错误时从数据库中缓存的内容中获取数据
     */
    private fun fetchFromDatabase(): Observable<GroupBusiness> {
        // Builds the groups, friends and external contacts from the cached tables on the IO
        // thread. Friends are filtered the same way the network path filters them.
        return Observable.fromCallable {
            val business = GroupBusiness()
            business.CustomContacts = DbService.daoSession.groupDynamicDao.queryBuilder().list()

            val rcsContacts = DbService.daoSession.friendDao.queryBuilder().list().filter {
                // 过滤机器人
                it.isBot==false &&  Friend.sameDomain(it.toFcid, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)

            }
            business.RCSContacts = rcsContacts

            business.ExternalContacts = DbService.daoSession.externalUserDao.queryBuilder().list()
            return@fromCallable business
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The order here (headers, groups, friends) defines the positions that updateSideBar stores
     * for the side bar.
     */
    private fun refreshAdapter() {
        val allData = mutableListOf<ItemDecorator>()
        allData.addAll(headerItems)
        allData.addAll(organizationItems)
        allData.addAll(contactItems)
        updateSideBar(allData)
        adapter.addItems(allData)
    }

    /**
     * Runs after onViewCreated, so the list and side bar exist when the first load completes.
     * Headers are built first because refreshAdapter reads them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        buildHeaderItems()
        subscribeContacts()
    }

    /**
     * Acts only on successful results from the tag chat-creation flow. When the result asks to
     * reuse a direct room, it waits for that room to be ready, opens it with CLEAR_TOP and then
     * finishes the host. If the store has no such room, nothing happens. Any other successful
     * result just finishes the host.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_CREATE_CHAT) {
            if (data?.getBooleanExtra("reuseDirectRoom", false) == true) {
                val roomId = data.getStringExtra("roomId")
                val session = ServiceFactory.getInstance().sessionManager.currentSession!!
                val dataHandler = session.dataHandler
                dataHandler.store!!.getRoom(roomId)?.waitReady {
                    ARouter.getInstance()
                        .build("/finoroom/roomActivity")
                        .withString("roomId", roomId)
                        .withString("callId", null)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(activity)
                    activity?.finish()
                }
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * The search menu is offered only when the license feature reports isSwan. selectStatus is
     * read here, before any view or header is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val finoChatClient = FinoChatSDKCoreClient.getInstance()
        val finoLicenseService = finoChatClient.finoLicenseService()
        val finoFeature = finoLicenseService.feature
        setHasOptionsMenu(finoFeature.isSwan())
        readSelectStatus()
    }

    /**
     * Opens the chat search screen for the search item. Other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.conversation_search) {
            FinoChatClient.getInstance().chatUIManager().startSearch(activity!!)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.swan_conv_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.finocontacts_fragment, container, false)!!
    }

    /**
     * Removes the listener added in onViewCreated, so each view registers it once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        session?.dataHandler?.removeListener(eventListener)
    }

    /**
     * Rebinds visible rows each time the fragment resumes, without reloading.
     */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    /**
     * Attaches the adapter created for the fragment to each new RecyclerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(activity!!)
        list.setWillNotDraw(false)
        // The reloads on sync, membership and presence events, and on a contacts change
        // (ContactsUIEvent, e.g. a friend deleted): the listener was only ever removed.
        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.addListener(eventListener)
        // Only events with refresh set count. This subscription ends with the view, and
        // onViewCreated makes it again for the next view.
        RxBus.asObservable().ofType(ContactsUIEvent::class.java).filter { it.refresh }
            .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .subscribe { refreshSubject.onNext(true) }
        // A touched letter scrolls so that its first row sits at the top. Labels missing from
        // letterPositions are ignored.
        sidebar.setTextView(dialog)
        sidebar.setSorted(true)
        sidebar.setOnTouchingLetterChangedListener(object :
            SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                letterPositions[s]?.apply {
                    val layoutManager = list.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(this, 0)
                }
            }
        })
    }

    /**
     * When the fragment becomes visible to the user, its view, if one exists, is asked to lay out
     * again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            view?.requestLayout()
        }
    }

    /**
     * REQUEST_CODE_CREATE_CHAT is used both when starting the tag flow and when matching its
     * result.
     */
    companion object {
        private const val EXTRA_STATUS = "EXTRA_STATUS"
        private const val REQUEST_CODE_CREATE_CHAT = 1929
    }
}
