/*
 * Shows the ringing screen for an incoming Jitsi conference widget and lets the user refuse or
 * answer it. onCreate marks the call as RINGING, then closes the screen unless the widget from the
 * intent is active, its room exists in the current session and it is still the room's latest
 * active Jitsi widget. Only after those checks does it build the send service, wire the views,
 * register the widget listener and subscribe to RxBus finish events. The private finish helper
 * decides whether the shared call state is reset, and onDestroy stops the ringing sound and
 * removes the listener.
 */
package com.syvonix.finovideochat.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.model.FinishJitSiIncomingCallActivityEvent
import com.syvonix.finovideochat.model.JitsiCallState
import com.syvonix.finovideochat.widget.manager.CallsManager
import com.syvonix.finovideochat.widget.manager.CallSoundManagerKt.stopSound
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_jitsi_incoming_call.*
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.util.Log

class JitsiIncomingCallActivity : BaseActivity() {
    companion object {
        private const val LOG_TAG = "JitsiIncomingCall"
    }

    /**
     * Set from the intent in onCreate before anything reads it, then replaced by matching updates
     * from the widget listener.
     */
    private lateinit var widget: Widget

    private var room: Room? = null

    /**
     * Stays null if validation fails, so refuse uses a safe call.
     */
    private var messageSendService: MessageSendService? = null

    private val widgetUpdateListener = object : WidgetsManager.onWidgetUpdateListener {
        override fun onWidgetUpdate(widget: Widget?) {
            // Updates for any other widget id are ignored.
            if (widget?.widgetId == this@JitsiIncomingCallActivity.widget.widgetId) {
                // An inactive update ends the ring and resets the call state. An active one
                // replaces the stored widget, so answer starts the call with the newest copy.
                if (widget != null && !widget.isActive) {
                    Log.d(LOG_TAG, "## onWidgetUpdateListener() widget is not active")
                    finish(true)
                } else {
                    this@JitsiIncomingCallActivity.widget = widget!!
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_jitsi_incoming_call)

        // Set before validation so that each early exit through finish(true) puts the state back
        // to NONE.
        CallsManager.setJitsiCallState(JitsiCallState.RINGING)

        widget = intent.getSerializableExtra(JitsiCallActivity.EXTRA_WIDGET_ID) as Widget

        if (!widget.isActive) {
            Log.d(LOG_TAG, "## onCreate() widget is not active")
            finish(true)
            return
        }

        room = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(widget.roomId)

        if (room == null) {
            Log.e(LOG_TAG, "## onCreate() : undefined room ${widget.roomId}")
            finish(true)
            return
        }

        val latestJitsiWidget = WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(
            ServiceFactory.getInstance().sessionManager.currentSession, room)

        // Rejects a call whose widget is no longer the room's latest active Jitsi widget.
        if (latestJitsiWidget?.widgetId != widget.widgetId) {
            Log.e(LOG_TAG, "## onCreate() : widget is not valid")
            finish(true)
            return
        }

        messageSendService = MessageSendService(
            ServiceFactory.getInstance().sessionManager.currentSession!!,
            room!!
        )

        initViews()

        // Registered only once every check has passed.
        WidgetsManager.addListener(widgetUpdateListener)

        observe()
    }

    // Back navigation is ignored while the call is ringing.
    override fun onBackPressed() {
    }

    /**
     * True resets the shared call state to NONE. False leaves it as it is, so answer hands the
     * state to the call activity it starts.
     */
    private fun finish(destroyRoomCallView: Boolean) {
        if (destroyRoomCallView) {
            CallsManager.setJitsiCallState(JitsiCallState.NONE)
        }
        finish()
    }

    private fun initViews() {
        // Missing or non-string "owner" and "ownerName" values leave the layout's default avatar
        // and name.
        widget.widgetContent?.data?.run {
            (get("owner") as? String)?.let {
                ImageLoaders.userAvatarLoader().loadByUserId(this@JitsiIncomingCallActivity, it, ivAvatar)
            }

            (get("ownerName") as? String)?.let {
                tvCalleeName.text = it
            }
        }

        rlRefuse.setOnClickListener {
            refuse()
        }

        rlAnswer.setOnClickListener {
            // Disabled at once so a second tap cannot start the call activity twice.
            it.isEnabled = false
            answer()
        }
    }

    @SuppressLint("CheckResult")
    private fun observe() {
        RxBus.asObservable()
            .filter {
                it is FinishJitSiIncomingCallActivityEvent
            }
            .cast(FinishJitSiIncomingCallActivityEvent::class.java)
            .bindToLifecycle(this)
            .subscribe({
                // With checkRoom true, only an event for this room closes the screen. A false or
                // null checkRoom closes it for any room.
                if (it.checkRoom == true && it.roomId != room?.roomId) {
                    return@subscribe
                }
                finish(true)
            }, {
                Log.e("video", "observe FinishJitSiIncomingCallActivityEvent : ${it.localizedMessage}")
            })
    }

    private fun refuse() {
        // The notice names the current user by their display name in this room's state.
        messageSendService?.sendRoomNotice(
            getString(
                R.string.finovideochat_sb_refused_to_join_conference,
                RoomUtils.getUserDisplayName(
                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                    room?.state
                )
            )
        )
        finish(true)
    }

    private fun answer() {
        CallsManager.startJitsiCallActivity(widget)
        finish(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs on every exit, so the ringing stops however the screen closes.
        stopSound(this)

        WidgetsManager.removeListener(widgetUpdateListener)
    }
}
