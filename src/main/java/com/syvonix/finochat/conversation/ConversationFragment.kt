/*
 * Shows the current session's rooms in a RecyclerView built in code, with a search header and a
 * network header that comes and goes with connectivity. Each live event, read receipt or room tag
 * change calls reload, which rebuilds the whole model list from the store's room summaries through
 * models and hands it to the adapter. Both listeners are added in onCreateView and removed in
 * onDestroyView, so they follow the view's lifetime. Long presses go to ConversationActions, and
 * the options menu opens room creation.
 */
package com.syvonix.finochat.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.conversation.adapter.ConversationAdapter
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.CateGoryModel
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.roomcreate.RoomCreateActivity
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.data.RoomTag
import org.matrix.androidsdk.listeners.IMXNetworkEventListener
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.model.Event

/**
 * The conversations tab: the signed-in user's rooms, latest activity first, favourites in their
 * own group at the top, kept up to date as events arrive.
 */
class ConversationFragment : Fragment() {
    private lateinit var session: MXSession
    private lateinit var adapter: ConversationAdapter

    /**
     * Each callback rebuilds the full list rather than patching it, so a single message re-sorts
     * every row.
     */
    private val listener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) = reload()
        override fun onReceiptEvent(roomId: String, senderIds: List<String>) = reload()
        override fun onRoomTagEvent(roomId: String) = reload()
    }

    /**
     * Adds the network header while the connection is down and removes it when the connection
     * returns.
     */
    private val network = IMXNetworkEventListener { connected ->
        if (connected) adapter.removeNetworkHeader() else adapter.addNetworkHeader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needs a signed-in session: with none, !! throws NullPointerException and the tab cannot
        // be built.
        session = ServiceFactory.getInstance().sessionManager.currentSession!!
        adapter = ConversationAdapter(requireContext(), session)
        adapter.addSearchHeader()
        adapter.setActionCallback(ConversationActions(requireContext(), session))
        val list = RecyclerView(requireContext())
        list.id = R.id.conversation_list
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The first load runs before the listener is added, so the list is filled even if no event
        // arrives.
        reload()
        session.dataHandler.addListener(listener)
        session.networkConnectivityReceiver.addEventListener(network)
        setHasOptionsMenu(true)
        return list
    }

    /** The tab's shortcut to a new group chat (people picked first, then the create screen). */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(0, R.id.conversation_create_room, 0, R.string.room_create_title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.conversation_create_room) return super.onOptionsItemSelected(item)
        // Passes the user's own id, plus a one-item member list holding it, to room creation.
        startActivity(RoomCreateActivity.intent(requireContext(), session.myUserId, listOf(session.myUserId), null, false, true))
        return true
    }

    override fun onDestroyView() {
        // Pairs with the adds in onCreateView. Without the removal, a destroyed view's adapter
        // would keep getting reloads.
        session.dataHandler?.removeListener(listener)
        session.networkConnectivityReceiver.removeEventListener(network)
        super.onDestroyView()
    }

    private fun reload() {
        adapter.setModels(models(session.dataHandler.store.summaries))
    }

    /** Favourites first under their heading, then the others; each group latest first. */
    private fun models(summaries: Collection<RoomSummary>): List<BaseModel> {
        // A room with no latest event sorts as timestamp 0, so it goes last.
        val sorted = summaries.sortedByDescending { it.latestReceivedEvent?.originServerTs ?: 0L }
        val (favourites, others) = sorted.partition {
            // A room is a favourite when its account data keys hold the favourite tag. A room the
            // data handler does not return counts as not a favourite.
            session.dataHandler.getRoom(it.roomId)?.accountData?.keys?.contains(RoomTag.ROOM_TAG_FAVOURITE) == true
        }
        val models = mutableListOf<BaseModel>()
        // Headings appear only when there is at least one favourite. For example, favourites F1
        // and F2 with other room O1 give [Favourites, F1, F2, Others, O1], while with no
        // favourites the list is just the others without any heading.
        if (favourites.isNotEmpty()) {
            models.add(CateGoryModel(getString(R.string.conversation_favourites)))
            favourites.mapTo(models) { model(it, true) }
            models.add(CateGoryModel(getString(R.string.conversation_others)))
        }
        others.mapTo(models) { model(it, false) }
        return models
    }

    /**
     * Looks the room up again by id to resolve its display name, once per row on every rebuild.
     */
    private fun model(summary: RoomSummary, favourite: Boolean) = SummaryModel(summary, favourite,
        RoomUtils.getRoomDisplayName(requireContext(), session, session.dataHandler.getRoom(summary.roomId)))
}
