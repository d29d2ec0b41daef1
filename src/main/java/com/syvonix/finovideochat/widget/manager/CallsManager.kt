/*
 * A process-wide object that watches every registered Matrix session for one-to-one calls and for
 * group-call widget events, and opens the matching call screens. addSession attaches a calls
 * listener and a live-event listener and keeps them, so removeSession can detach the same
 * instances. A new incoming or outgoing call becomes singleCall until clearSingleCall or
 * checkDeadSingleCalls drops it. Group calls are tracked only through jitsiWidget and
 * jitsiCallState. hasActiveCall combines both, so an incoming group call does not ring while
 * either kind is under way.
 */
package com.syvonix.finovideochat.widget.manager

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finovideochat.activity.JitsiCallActivity
import com.syvonix.finovideochat.activity.JitsiIncomingCallActivity
import com.syvonix.finovideochat.activity.SingleCallActivity
import com.syvonix.finovideochat.model.FinishJitSiCallActivityEvent
import com.syvonix.finovideochat.model.FinishJitSiIncomingCallActivityEvent
import com.syvonix.finovideochat.model.FinishSingleCallActivityEvent
import com.syvonix.finovideochat.model.JitsiCallState
import com.syvonix.finovideochat.widget.manager.CallDisplayManagerKt.wakeUpScreen
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.startIngoingCallRing
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.startOutgoingCallRing
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.stopSound
import com.syvonix.finovideochat.widget.listener.BaseCallListener
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.call.CallSoundsManager
import org.matrix.androidsdk.call.IMXCall
import org.matrix.androidsdk.call.IMXCallsManagerListener
import org.matrix.androidsdk.call.MXCallListener
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.util.Log
import java.util.UUID

/**
 * The device's calls: hears the sessions' one-to-one calls and the rooms' group calls, keeps the
 * one active one-to-one call and opens the call screens.
 */
object CallsManager {
    private const val LOG_TAG = "CallsManager"

    /**
     * Holds the two listener objects made for one session, so removeSession can remove exactly
     * those instances.
     */
    private class SessionListeners(val calls: IMXCallsManagerListener, val events: MXEventListener)

    private val sessions = HashMap<MXSession, SessionListeners>()
    /**
     * The one active one-to-one call; a later takeCall simply replaces it.
     */
    private var singleCall: IMXCall? = null
    private var jitsiWidget: Widget? = null
    /**
     * NONE means no group call on this device; any other value makes hasActiveCall true.
     */
    private var jitsiCallState = JitsiCallState.NONE

    private val context: Context
        get() = ServiceFactory.getInstance().sessionManager.applicationContext

    /**
     * Registers the sessions that are already open when the object is first used; sessions opened
     * later need an explicit addSession.
     */
    init {
        ServiceFactory.getInstance().sessionManager?.sessions?.forEach { addSession(it) }
    }

    @Synchronized
    fun addSession(session: MXSession) {
        // A duplicate registration is ignored. A session without a data handler is skipped and
        // left unrecorded, so it can be added again later.
        if (sessions.containsKey(session) || session.dataHandler == null) {
            return
        }
        val listeners = SessionListeners(object : IMXCallsManagerListener {
            // Incoming and outgoing calls are handled the same way. Hang-ups are not acted on
            // here, so the call is cleared only through clearSingleCall or checkDeadSingleCalls.
            override fun onIncomingCall(call: IMXCall) = takeCall(call)

            override fun onOutgoingCall(call: IMXCall) = takeCall(call)

            override fun onCallHangUp(call: IMXCall) {}
        }, object : MXEventListener() {
            override fun onLiveEvent(event: Event, roomState: RoomState) {
                // A null result from WidgetsManager ends handling of the event.
                val widget = WidgetsManager.getSharedInstance().onLiveEvent(event) ?: return
                // Events from background sessions are dropped, so only the current account rings
                // for a group call.
                if (session == ServiceFactory.getInstance().sessionManager.currentSession) {
                    handleJitsiCallUpdate(widget)
                }
            }
        })
        // callsManager may be null, and then only the event listener is attached, though both are
        // recorded.
        session.dataHandler.callsManager?.addListener(listeners.calls)
        session.dataHandler.addListener(listeners.events)
        sessions[session] = listeners
    }

    @Synchronized
    fun removeSession(session: MXSession) {
        // An unknown session returns early. The data handler may already be gone, hence the safe
        // calls.
        val listeners = sessions.remove(session) ?: return
        session.dataHandler?.callsManager?.removeListener(listeners.calls)
        session.dataHandler?.removeListener(listeners.events)
    }

    /** A call of one of the sessions becomes the active call; its view is made, then it is ready. */
    private fun takeCall(call: IMXCall) {
        Log.i(LOG_TAG, "takeCall ${call.callId} incoming=${call.isIncoming}")
        singleCall = call
        // Each taken call gets a new BaseCallListener bound to the application context.
        call.addListener(BaseCallListener(context))
        // An outgoing call also plays the local outgoing ring once its invite has been sent.
        if (!call.isIncoming) {
            call.addListener(object : MXCallListener() {
                override fun onStateDidChange(state: String) {
                    if (state == IMXCall.CALL_STATE_INVITE_SENT) {
                        startOutgoingCallRing(context)
                    }
                }
            })
        }
        call.createCallView()
    }

    /** Calls from a room's "+" panel: a room of two gets a one-to-one call, a larger one a group call. */
    fun startCall(context: Context, roomId: String, isVideo: Boolean) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        val room = session.dataHandler.getRoom(roomId) ?: return
        // Only joined members are counted. For example, a room with two joined members and one
        // pending invite gets a one-to-one call.
        if (room.joinedMembers.size == 2) {
            startSingleCall(context, roomId, isVideo)
        } else {
            startGroupCall(context, roomId, isVideo)
        }
    }

    /** Calls the other member of the room; the call screen opens once the call is ready. */
    fun startSingleCall(context: Context, roomId: String, isVideo: Boolean) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        // Only onMatrixError is overridden, so success needs no handling here.
        session.dataHandler.callsManager.createCallInRoom(roomId, isVideo, object : SimpleApiCallback<IMXCall>() {
            override fun onMatrixError(e: MatrixError) {
                showToast(e.localizedMessage)
            }
        })
    }

    /** Starts the room's group call: a widget with this user as owner, then the group call screen. */
    fun startGroupCall(context: Context, roomId: String, isVideo: Boolean) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        val room = session.dataHandler.getRoom(roomId) ?: return
        // One random id serves as the widget url, its widgetSessionId and the state key suffix.
        // onHangUpJitSiCall later matches against this id.
        val widgetSessionId = UUID.randomUUID().toString()
        val content = hashMapOf<String, Any?>(
            "url" to widgetSessionId,
            "type" to WidgetsManager.JITSI,
            "timeStamp" to System.currentTimeMillis(),
            "data" to hashMapOf(
                "isCreate" to true,
                "isVideo" to isVideo,
                "widgetSessionId" to widgetSessionId,
                "owner" to session.myUserId,
                "ownerName" to room.state.getMemberName(session.myUserId),
                "members" to ArrayList(room.joinedMembers.map { it.userId }),
                "joinedMembers" to arrayListOf(session.myUserId)
            )
        )
        // The state key "jitsi_<id>" is different for every call, so each group call gets its own
        // widget state instead of overwriting an earlier one.
        session.roomsApiClient.sendStateEvent(roomId, WidgetsManager.WIDGET_EVENT_TYPE, "jitsi_$widgetSessionId", content,
            object : SimpleApiCallback<Void>() {
                override fun onSuccess(info: Void?) {
                    // The widget is looked up again through WidgetsManager instead of being built
                    // from content; if that returns null, no screen opens.
                    startJitsiCallActivity(WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(session, room))
                }

                override fun onMatrixError(e: MatrixError) {
                    showToast(e.localizedMessage)
                }
            })
    }

    fun getActiveSingleCall(): IMXCall? = singleCall

    fun hasActiveSingleCall(): Boolean = singleCall != null

    fun hasActiveCall(): Boolean = hasActiveSingleCall() || jitsiCallState != JitsiCallState.NONE

    fun getSingleCallIntent(context: Context, matrixId: String, callId: String): Intent =
        Intent(context, SingleCallActivity::class.java)
            .putExtra(SingleCallActivity.EXTRA_MATRIX_ID, matrixId)
            .putExtra(SingleCallActivity.EXTRA_CALL_ID, callId)

    /** Opens the call screen; from the floating window it brings the screen back to the front. */
    @JvmOverloads
    fun startSingleCallActivity(call: IMXCall?, fromFloatingWindow: Boolean = false) {
        call ?: return
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity,
        // starts the screen.
        val intent = getSingleCallIntent(context, call.session.myUserId, call.callId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (fromFloatingWindow) {
            // REORDER_TO_FRONT brings an existing call screen forward instead of stacking a second
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        context.startActivity(intent)
    }

    /** An incoming call opens its screen from wherever the app is, the screen woken by the ringing. */
    fun startSingleCallActivityBackground(call: IMXCall?) {
        startSingleCallActivity(call)
    }

    fun finishSingleCallActivity(callId: String?) {
        callId ?: return
        FinishSingleCallActivityEvent(callId).post()
    }

    /** The active call is over: its ringing stops, its floating window goes and its screen closes. */
    fun clearSingleCall() {
        val call = singleCall ?: return
        // Cleared before the teardown steps, so a repeated call returns early.
        singleCall = null
        if (CallSoundsManager.getSharedInstance(context).isRinging) {
            stopSound(context)
        }
        CallFloatingManager.destroyFloatingWindow()
        finishSingleCallActivity(call.callId)
    }

    fun showToast(message: String) {
        // Posting to the main looper lets API callbacks show a toast whatever thread they run on.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    fun onHangUpSingleCall(reason: String) {
        // Does nothing when there is no active call, and does not clear singleCall itself.
        singleCall?.hangup(reason)
    }

    /** A one-to-one call that ended or whose session went away is cleared. */
    fun checkDeadSingleCalls() {
        val call = singleCall ?: return
        // Either condition is enough, so a call that never reported ENDED is still dropped once
        // its session stops being alive.
        if (call.callState == IMXCall.CALL_STATE_ENDED || !call.session.isAlive) {
            clearSingleCall()
        }
    }

    fun setJitsiCallState(state: JitsiCallState) {
        // Apart from the RINGING set in handleJitsiCallUpdate, this is the only writer. A group
        // call that ends or is declined must be reset to NONE here, or hasActiveCall stays true.
        jitsiCallState = state
    }

    @JvmOverloads
    fun startJitsiCallActivity(widget: Widget?, fromFloatingWindow: Boolean = false) {
        widget ?: return
        // Kept so onHangUpJitSiCall can compare widget session ids.
        jitsiWidget = widget
        val intent = Intent(context, JitsiCallActivity::class.java)
            .putExtra(JitsiCallActivity.EXTRA_WIDGET_ID, widget)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (fromFloatingWindow) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        context.startActivity(intent)
    }

    fun handleJoinJitsiCall(widget: Widget) {
        startJitsiCallActivity(widget)
    }

    /** A group call started by another member rings here, unless this device is already in a call. */
    fun handleJitsiCallUpdate(widget: Widget) {
        val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: return
        val data = widget.widgetContent.data ?: return
        val members = data["members"] as? List<*>
        // Rings only for a newly created call started by someone else that lists this user;
        // without a members list, any non-owner rings. For example, with owner @a and members [@a,
        // @b], @b rings while @a and @c return.
        if (data["isCreate"] != true || data["owner"] == me || (members != null && me !in members)) {
            return
        }
        if (hasActiveCall()) {
            return
        }
        // Set before the incoming screen starts, so a second group call that arrives meanwhile is
        // turned away by hasActiveCall.
        jitsiCallState = JitsiCallState.RINGING
        context.startActivity(Intent(context, JitsiIncomingCallActivity::class.java)
            .putExtra(JitsiCallActivity.EXTRA_WIDGET_ID, widget)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        startIngoingCallRing(context)
        wakeUpScreen(context)
    }

    /** Ends this device's group call of that widget session (any when null). */
    fun onHangUpJitSiCall(widgetSessionId: String?, domain: String?) {
        // Taken from the last widget passed to startJitsiCallActivity, and null if there was none.
        val current = jitsiWidget?.widgetContent?.data?.get("widgetSessionId")
        // For example, a request for "x" while the current widget holds "y" finishes nothing,
        // while a null request finishes both group call screens.
        if (widgetSessionId == null || widgetSessionId == current) {
            FinishJitSiCallActivityEvent().post()
            FinishJitSiIncomingCallActivityEvent().post()
        }
    }

    /** The user was removed from the room: its calls here end. */
    fun onRoomOwnerKickMember(roomId: String?, userId: String?) {
        // Only the current user's own removal matters; kicking other members is ignored.
        if (userId != null && userId == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId) {
            onPreparingToLeaveRoom(roomId)
        }
    }

    /** The user leaves the room: its group call screens close and a call in it hangs up. */
    fun onPreparingToLeaveRoom(roomId: String?) {
        roomId ?: return
        FinishJitSiCallActivityEvent(true, roomId).post()
        FinishJitSiIncomingCallActivityEvent(true, roomId).post()
        // Only a one-to-one call in this room is hung up, and it remains singleCall until
        // something clears it.
        if (singleCall?.room?.roomId == roomId) {
            singleCall?.hangup("leave room")
        }
    }
}
