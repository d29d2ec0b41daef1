/*
 * Lists only the rooms the session's user is invited to, in a RecyclerView built in code, with the
 * same adapter and long-press actions as the main list. Only live events trigger a rebuild, and
 * each rebuild refilters every stored summary. The listener lives from onCreateView to
 * onDestroyView.
 */
package com.syvonix.finochat.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.conversation.adapter.ConversationAdapter
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.model.Event

/**
 * The rooms the user is invited to (route /finoconversation/invitedConversationsFragment, the
 * contacts tab's "new invitations"); a long press accepts or declines (ConversationActions).
 */
class InvitedConversationsFragment : Fragment() {
    private lateinit var session: MXSession
    private lateinit var adapter: ConversationAdapter

    private val listener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) = reload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needs a signed-in session: with none, !! throws NullPointerException.
        session = ServiceFactory.getInstance().sessionManager.currentSession!!
        adapter = ConversationAdapter(requireContext(), session)
        adapter.setActionCallback(ConversationActions(requireContext(), session))
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Loads once before listening, so invitations already in the store show at once.
        reload()
        session.dataHandler.addListener(listener)
        return list
    }

    override fun onDestroyView() {
        // Pairs with the add in onCreateView, so a destroyed view stops reloading.
        session.dataHandler?.removeListener(listener)
        super.onDestroyView()
    }

    private fun reload() {
        // Each summary is checked against the user's own id. Invited rows are never marked as
        // favourites (false), and they keep the store's order because nothing sorts them.
        adapter.setModels(session.dataHandler.store.summaries.filter { it.isInvited(session.myUserId) }.map {
            SummaryModel(it, false, RoomUtils.getRoomDisplayName(requireContext(), session, session.dataHandler.getRoom(it.roomId)))
        })
    }
}
