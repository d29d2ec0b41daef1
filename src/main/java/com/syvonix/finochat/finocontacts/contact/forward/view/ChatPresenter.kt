/*
 * Forwarding runs in two steps: forward() only shows a ConfirmDialog holding the mode and model in
 * its arguments, and the dialog's send button resolves the rooms through targets(), expands the
 * payload through contents(), and sends every content into every room. One shared callback counts
 * the answers, so the toast and the closing of the activity happen once, after the last answer.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.MatrixError

/**
 * Forwards a payload after the user confirms: mode 0 to model.room, mode 1 to model.rooms and to
 * the direct rooms of model.contacts (made when there is none). The screen then closes with OK, or
 * stays when the server refused a send.
 */
object ChatPresenter {

    fun forward(mode: Int, fm: FragmentManager, model: BaseForwardModel?, extra: Any? = null) {
        // Keeping mode and model in the arguments lets a recreated dialog rebuild itself from
        // them.
        model ?: return
        ConfirmDialog().apply {
            arguments = Bundle().apply {
                putInt("mode", mode)
                putParcelable("model", model)
            }
        }.show(fm, "forward")
    }

    /** The message content the payload stands for. */
    fun content(model: BaseForwardModel): JsonObject = when (model) {
        is ForwardText -> JsonObject().apply {
            // Plain text becomes a standard m.text content.
            addProperty("msgtype", "m.text")
            addProperty("body", model.text)
        }
        is ForwardContent -> JsonParser.parseString(model.content).asJsonObject.let {
            // The stored JSON may be a whole event or only its content; e.g.
            // {"type":..,"content":{"body":"hi"}} yields {"body":"hi"}.
            if (it.has("content")) it.getAsJsonObject("content") else it
        }
        else -> JsonObject()
    }

    /** The message contents the payload stands for: a ForwardContent may hold a JSON array of them (messages picked together). */
    fun contents(model: BaseForwardModel): List<JsonObject> =
        ((model as? ForwardContent)?.let { JsonParser.parseString(it.content) } as? JsonArray)?.map { it.asJsonObject } ?: listOf(content(model))

    /** The rooms to send into; people without a direct room get one. */
    fun targets(mode: Int, model: BaseForwardModel, session: MXSession, ready: (List<String>) -> Unit) {
        if (mode == 0) {
            // Mode 0 targets only model.room; a null room yields an empty list.
            return ready(listOfNotNull(model.room))
        }
        // This is a copy, so appended direct rooms leave model.rooms unchanged.
        val rooms = ArrayList(model.rooms.orEmpty())
        val people = ArrayList<String>()
        for (userId in model.contacts.orEmpty()) {
            // The friend record's stored room is used if the session still has it, else the first
            // session room whose direct partner is this user; e.g. rooms [A] with u1 (friend room
            // B) and u2 (none) gives rooms [A, B] and people [u2].
            val direct = DbService.daoSession.friendDao.load(userId)?.roomId?.takeIf { session.dataHandler.getRoom(it) != null }
                ?: session.dataHandler.store.rooms.firstOrNull { RoomUtils.getDirectChatUserId(it.state, session.myUserId) == userId }?.roomId
            if (direct != null) rooms.add(direct) else people.add(userId)
        }
        // Missing direct rooms are made one at a time: each success appends the room and recurses,
        // and ready fires once people is empty, giving [A, B, C] for a new room C.
        fun next() {
            val userId = people.removeFirstOrNull() ?: return ready(rooms)
            val options = JsonObject().apply {
                add("invite", com.google.gson.JsonArray().apply { add(userId) })
                addProperty("is_direct", true)
            }
            session.createRoom(null, options, object : SimpleApiCallback<String>() {
                override fun onSuccess(roomId: String) {
                    rooms.add(roomId)
                    next()
                }
            })
        }
        next()
    }

    class ConfirmDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // forward() sets both arguments; the model and a current session are required by the
            // !! assertions.
            val mode = requireArguments().getInt("mode")
            val model = requireArguments().getParcelable<BaseForwardModel>("model")!!
            val session = ServiceFactory.getInstance().sessionManager.currentSession!!
            // Mode 0 names the one room; mode 1 names the rooms the session knows, then each
            // contact's display name.
            val names = if (mode == 0) {
                listOfNotNull(model.room?.let { session.dataHandler.getRoom(it) }).map {
                    RoomUtils.getRoomDisplayName(requireContext(), session, it)
                }
            } else {
                model.rooms.orEmpty().mapNotNull { session.dataHandler.getRoom(it) }
                    .map { RoomUtils.getRoomDisplayName(requireContext(), session, it) } +
                        model.contacts.orEmpty().map { RemarkManager.globalDisplayName(it) }
            }
            // A ForwardContent's own text is preferred; if it is blank, every content's body is
            // listed, one per line.
            val preview = when (model) {
                is ForwardText -> model.text
                is ForwardContent -> model.text.ifBlank { contents(model).joinToString("\n") { it.get("body")?.asString.orEmpty() } }
                else -> ""
            }
            return AlertDialog.Builder(requireContext())
                .setTitle("发送给：" + names.joinToString("、"))
                .setMessage(preview)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送") { _, _ -> send(requireActivity(), mode, model, session) }
                .create()
        }

        private fun send(activity: Activity, mode: Int, model: BaseForwardModel, session: MXSession) {
            targets(mode, model, session) { rooms ->
                val contents = contents(model)
                // One answer is expected per room and content pair, e.g. 3 rooms and 2 messages
                // wait for 6.
                var waiting = rooms.size * contents.size
                var failed = false
                val sent = object : ApiCallback<Void> {
                    fun answered(ok: Boolean) {
                        // Failure is sticky: after any failed send, the last answer shows the
                        // failure toast and leaves the activity open.
                        failed = failed || !ok
                        if (--waiting > 0) return
                        if (failed) {
                            Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show()
                            return
                        }
                        Toast.makeText(activity, "已发送", Toast.LENGTH_SHORT).show()
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }

                    override fun onSuccess(info: Void?) = answered(true)
                    override fun onNetworkError(e: Exception?) = answered(false)
                    override fun onMatrixError(e: MatrixError?) = answered(false)
                    override fun onUnexpectedError(e: Exception?) = answered(false)
                }
                for (roomId in rooms) for (content in contents) {
                    val event = Event().apply {
                        type = Event.EVENT_TYPE_MESSAGE
                        this.roomId = roomId
                        // Each event gets its own copy instead of sharing one JsonObject across
                        // rooms.
                        this.content = content.deepCopy()
                    }
                    // A room unknown to the session counts as a failed answer at once, so the
                    // count still reaches zero.
                    session.dataHandler.getRoom(roomId)?.sendEvent(event, sent) ?: sent.answered(false)
                }
            }
        }
    }
}
