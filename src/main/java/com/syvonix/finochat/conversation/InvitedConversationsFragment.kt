package com.syvonix.finochat.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.conversation.adapter.BaseConversationAdapter
import com.syvonix.finochat.conversation.adapter.ConversationAdapter
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event

/**
 * The rooms the user is invited to (route /finoconversation/invitedConversationsFragment, the
 * contacts tab's "new invitations"): a long press accepts, opening the room, or declines.
 */
class InvitedConversationsFragment : Fragment(), BaseConversationAdapter.ConversationActionCallback {
    private lateinit var session: MXSession
    private lateinit var adapter: ConversationAdapter

    private val listener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) = reload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        session = ServiceFactory.getInstance().sessionManager.currentSession!!
        adapter = ConversationAdapter(requireContext(), session)
        adapter.setActionCallback(this)
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        reload()
        session.dataHandler.addListener(listener)
        return list
    }

    override fun onDestroyView() {
        session.dataHandler?.removeListener(listener)
        super.onDestroyView()
    }

    private fun reload() {
        adapter.setModels(session.dataHandler.store.summaries.filter { it.isInvited(session.myUserId) }.map {
            SummaryModel(it, false, RoomUtils.getRoomDisplayName(requireContext(), session, session.dataHandler.getRoom(it.roomId)))
        })
    }

    override fun displayPopupMenu(room: Room, summary: RoomSummary, anchorView: View, plt: Boolean) {
        val popup = PopupMenu(requireContext(), anchorView)
        popup.menu.add(0, R.string.conversation_accept, 0, R.string.conversation_accept)
        popup.menu.add(0, R.string.conversation_reject, 1, R.string.conversation_reject)
        popup.setOnMenuItemClickListener {
            if (it.itemId == R.string.conversation_accept) onAcceptInvitation(session, room.roomId, null, null)
            else onRejectInvitation(session, room.roomId, null, null)
            true
        }
        popup.show()
    }

    override fun onAcceptInvitation(session: MXSession, roomId: String?, roomName: String?, isDirect: Boolean?) {
        session.dataHandler.getRoom(roomId ?: return).join(object : SimpleApiCallback<Void>() {
            override fun onSuccess(info: Void?) {
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(context)
            }
        })
    }

    override fun onRejectInvitation(session: MXSession, roomId: String?, roomName: String?, isDirect: Boolean?) {
        session.dataHandler.getRoom(roomId ?: return).leave(object : SimpleApiCallback<Void>() {
            override fun onSuccess(info: Void?) = reload()
        })
    }
}
