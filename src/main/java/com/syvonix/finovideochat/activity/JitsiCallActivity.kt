/*
 * Hosts a Jitsi conference for a room widget passed in the launching intent. onCreate checks that
 * the widget is active, that its room is found in the current session, and that it is the room's
 * latest active Jitsi widget, and finishes early if any check fails. It then sets up the floating
 * window, a message sender, the permission check and the event-bus subscription. Once permissions
 * are granted, loadURL builds the conference view and starts a connect timeout that the join
 * callback cancels. Join and leave callbacks rewrite the widget's room state event and post a room
 * notice, while the widget listener and the event bus can close the screen at any time.
 */
package com.syvonix.finovideochat.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.syvonix.finochat.components.collection.addUnique
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.model.FinishJitSiCallActivityEvent
import com.syvonix.finovideochat.model.JitsiCall
import com.syvonix.finovideochat.model.JitsiCallState
import com.syvonix.finovideochat.widget.manager.CallFloatingManager
import com.syvonix.finovideochat.widget.manager.CallsManager
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_jitsi_call.btnMinimize
import org.jitsi.meet.sdk.JitsiMeetView
import org.jitsi.meet.sdk.JitsiMeetViewListener
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.util.Log

class JitsiCallActivity : BaseActivity() {

    companion object {

        private const val LOG_TAG = "JitsiCallActivity"

        /**
         * Seconds allowed between loading the conference and the join callback before the screen
         * closes with a timeout toast.
         */
        private const val CONNECT_TIME_OUT: Long = 10

        /**
         * Base joined to widget.url with plain string concatenation in onCreate; no separator is
         * added between them.
         */
        private const val JITSI_SERVER_URL = "https://meet.example/"

        /**
         * Intent extra key; despite its name the extra holds the whole serialized Widget, which
         * onCreate casts directly.
         */
        const val EXTRA_WIDGET_ID = "widgetId"
    }

    /**
     * Set from the intent in onCreate and replaced by widgetUpdateListener when the same widget
     * changes, so the join and leave handlers read its latest content.
     */
    private lateinit var widget: Widget

    /**
     * Read once on first use, so later widget updates don't change it; missing content, a missing
     * data map or a non-Boolean "isVideo" value falls back to true, so such calls ask for the
     * camera and start with video on.
     */
    private val isVideoCall by lazy {
        widget.widgetContent?.data?.get("isVideo") as? Boolean ?: true
    }
    /**
     * Server base plus widget url, built in onCreate and passed to the conference view under the
     * "url" key.
     */
    private var callUrl: String? = null

    /**
     * Both stay null when onCreate finishes early, which is why later calls reach them through
     * safe calls.
     */
    private var messageSendService: MessageSendService? = null
    private var room: Room? = null

    /**
     * Pending connect timeout; non-null only from loadURL until the join callback, a release or
     * onDestroy.
     */
    private var connectTimeOutDisposable: Disposable? = null

    /**
     * Created in loadURL only after permissions are granted, so it can still be null at onDestroy.
     */
    private var jitsiView: JitsiMeetView? = null

    // The conference engine's callbacks: joining ends the connect timeout, and joining or leaving
    // updates the widget and tells the room.
    private val conferenceListener = object : JitsiMeetViewListener {
        override fun onConferenceJoined(data: Map<String, Any>?) {
            releaseConnectTimeOutDisposable()
            onConferenceJoined()
        }

        override fun onConferenceLeft(data: Map<String, Any>?) {
            onConferenceLeft()
        }

        override fun onConferenceFailed(data: Map<String, Any>?) {
            Log.e(LOG_TAG, "## onConferenceFailed() : $data")
        }
    }


    /**
     * Reacts only to updates for this screen's widget id: a matching widget that is no longer
     * active closes the screen, otherwise the stored widget is replaced.
     */
    private val widgetUpdateListener = object : WidgetsManager.onWidgetUpdateListener {
        override fun onWidgetUpdate(widget: Widget?) {
            if (widget?.widgetId == this@JitsiCallActivity.widget.widgetId) {
                if (widget != null && widget.isActive != true) {
                    Log.d(LOG_TAG, "## onWidgetUpdateListener() widget is not active")
                    finish()
                } else {
                    this@JitsiCallActivity.widget = widget!!
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    /// Life cycle
    ////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jitsi_call)
        // Set before any validation, so even an early finish passes through onDestroy, which puts
        // the state back to NONE.
        CallsManager.setJitsiCallState(JitsiCallState.CONNECTING)

        widget = intent.getSerializableExtra(EXTRA_WIDGET_ID) as Widget

        if (widget.isActive != true) {
            Log.d(LOG_TAG, "## onCreate() widget is not active")
            finish()
            return
        }

        val session = ServiceFactory.getInstance().sessionManager.currentSession
        room = session?.dataHandler?.getRoom(widget.roomId)
        if (room == null) {
            Log.e(LOG_TAG, "## onCreate() : undefined room ${widget.roomId}")
            finish()
            return
        }

        // The call must be the room's most recent active Jitsi widget; an older widget id, or no
        // active widget at all, closes the screen.
        val latestActiveJitsiWidget = WidgetsManager.getSharedInstance()
            .getLatestActiveJitsiWidget(
                ServiceFactory.getInstance().sessionManager.currentSession,
                room
            )
        if (latestActiveJitsiWidget?.widgetId != widget.widgetId) {
            Log.e(LOG_TAG, "## onCreate() : widget is not valid")
            finish()
            return
        }

        callUrl = JITSI_SERVER_URL + widget.url

        // Created before permissions are asked; onStart hides it and onStop shows it, so it
        // appears only while this screen is not visible.
        CallFloatingManager.createFloatingWindow(this, JitsiCall(widget))

        // The non-null assertions hold here because the room lookup above succeeded only through a
        // non-null session.
        messageSendService = MessageSendService(
            session = ServiceFactory.getInstance().sessionManager.currentSession!!,
            room = room!!
        )
        initViews()

        // Loading the conference happens only inside the granted callback, so nothing joins until
        // the needed permissions are allowed.
        checkPermissions()

        WidgetsManager.addListener(widgetUpdateListener)

        observe()
    }

    private fun checkPermissions() {
        // Example: a widget whose "isVideo" is false asks only for the microphone, while a missing
        // or true value asks for microphone and camera.
        val permissions = if (isVideoCall) {
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
        } else {
            arrayOf(Manifest.permission.RECORD_AUDIO)
        }
        // On refusal a short toast is shown and the screen finishes without loading the
        // conference.
        checkPermissions(
            activity = this,
            permissions = *permissions,
            onGranted = {
                loadURL()
            },
            onRefused = {
                Toast.makeText(this, "应用权限不足", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        )
    }

    private fun initViews() {

        // Minimizing reuses the back behaviour, so the call keeps running in the background.
        btnMinimize.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // Back does not finish the activity; the task moves behind others, onStop follows and the
        // floating window is shown.
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the setup from onCreate and loadURL: call state, widget listener, floating
        // window, pending timeout and the conference view.
        CallsManager.setJitsiCallState(JitsiCallState.NONE)
        WidgetsManager.removeListener(widgetUpdateListener)
        CallFloatingManager.destroyFloatingWindow()
        releaseConnectTimeOutDisposable()
        jitsiView?.dispose()
    }

    override fun onStart() {
        super.onStart()
        // A fresh JitsiCall wraps the current widget on each call, both here and in onStop.
        CallFloatingManager.hide(JitsiCall(widget))
    }

    override fun onStop() {
        super.onStop()
        CallFloatingManager.show(this, JitsiCall(widget))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is forwarded to the floating window manager.
        CallFloatingManager.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        val uri = intent.data
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onUserLeaveHint() {

    }

    ////////////////////////////////////////////////////////////////////
    /// Private
    ////////////////////////////////////////////////////////////////////

    private fun createConnectTimeOutDisposable() {
        // Fires once after CONNECT_TIME_OUT seconds on the main thread; unless the join callback
        // or onDestroy disposes it first, it shows a toast and finishes.
        connectTimeOutDisposable =
            Single.timer(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Toast.makeText(this, R.string.fc_connect_timeout, Toast.LENGTH_SHORT).show()
                        finish()
                    },
                    {
                        Log.e(LOG_TAG, "connectTimeOutDisposable : ${it.localizedMessage}")
                    }
                )
    }

    private fun releaseConnectTimeOutDisposable() {
        connectTimeOutDisposable?.dispose()
        // Nulling after dispose means a second call, such as onDestroy after the join callback,
        // does nothing further.
        connectTimeOutDisposable = null
    }

    private fun loadURL() {
        try {
            // Audio-only calls start with video muted: isVideoCall false gives startWithVideoMuted
            // true.
            val config = Bundle().apply { putBoolean("startWithVideoMuted", !isVideoCall) }
            val options = Bundle().apply {
                putBundle("config", config)
                putString("url", callUrl)
            }
            // The listener is attached before the URL is loaded, so join, leave and failure
            // callbacks all reach conferenceListener.
            jitsiView = JitsiMeetView(this).apply {
                setListener(conferenceListener)
                loadURLObject(options)
            }

        } catch (e: Exception) {
            Log.e(LOG_TAG, "## loadURL() failed : ${e.message}")
            finish()
        }

        // The conference view fills rlCall, centred, and the container is made visible only at
        // this point.
        val rlCall = findViewById<RelativeLayout>(R.id.rlCall)
        val params =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        rlCall.visibility = View.VISIBLE
        rlCall.addView(jitsiView, params)

        // The timer starts after the view is added and runs until the join callback disposes it.
        createConnectTimeOutDisposable()
    }

    @SuppressLint("CheckResult")
    private fun observe() {
        // Listens for finish events for this activity's lifetime; an event with checkRoom true
        // closes the screen only when its roomId matches this room, while any other event closes
        // it.
        RxBus.asObservable()
            .filter { it is FinishJitSiCallActivityEvent }
            .cast(FinishJitSiCallActivityEvent::class.java)
            .bindToLifecycle(this)
            .subscribe(
                {
                    if (it.checkRoom == true && it.roomId != room?.roomId) {
                        return@subscribe
                    }

                    finish()
                },
                {
                    Log.e("video", "observe FinishJitSiCallActivityEvent : ${it.localizedMessage}")
                }
            )
    }

    /**
     * isStarter is true only when "isCreate" is true and "owner" equals the current user id. The
     * starter only posts a "started" notice, while everyone else rewrites the widget state with
     * themselves in joinedMembers and posts a "joined" notice.
     */
    private fun onConferenceJoined() {
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val isStarter = widget.widgetContent.data?.get("isCreate") == true &&
                (widget.widgetContent.data?.get("owner") as? String) == session.myUserId

        if (!isStarter) {
            // The rebuilt content keeps url and type, stamps the current time, and copies the data
            // fields with "isCreate" forced to false.
            val widgetContent = HashMap<String, Any?>().apply {
                put("url", widget.widgetContent.url)
                put("type", WidgetsManager.JITSI)
                put("timeStamp", System.currentTimeMillis())
            }

            val contentData = HashMap<String, Any?>().apply {
                put("isCreate", false)
                put("isVideo", widget.widgetContent.data?.get("isVideo"))
                put("widgetSessionId", widget.widgetContent.data?.get("widgetSessionId"))
                put("owner", widget.widgetContent.data?.get("owner"))
                put("ownerName", widget.widgetContent.data?.get("ownerName"))
                put("members", widget.widgetContent.data?.get("members"))
                // Falls back to a new empty list when the key is absent or not an ArrayList;
                // otherwise the cast list is the same object held in the widget data.
                val joinedMembers =
                    (widget.widgetContent.data?.get("joinedMembers") as? ArrayList<String>)
                        ?: arrayListOf()
                addUnique(joinedMembers, session.myUserId)
                put("joinedMembers", joinedMembers)
            }
            widgetContent.put("data", contentData)

            // false: a failed update shows the error toast but keeps the call open.
            sendStateEvent(false, widgetContent)

            messageSendService?.sendRoomNotice(
                content = getString(
                    R.string.finovideochat_sb_joined_group_conference,
                    RoomUtils.getUserDisplayName(session.myUserId, room?.state)
                )
            )
        } else {
            messageSendService?.sendRoomNotice(
                content = getString(
                    R.string.finovideochat_sb_start_group_conference,
                    RoomUtils.getUserDisplayName(session.myUserId, room?.state)
                )
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun onConferenceLeft() {
        // The owner leaving sends the content with data set to null and a "finished" notice; any
        // other user sends data with their id removed from joinedMembers and an "exited" notice.
        val widgetContent = HashMap<String, Any?>().apply {
            put("url", widget.widgetContent.url)
            put("type", WidgetsManager.JITSI)
            put("timeStamp", System.currentTimeMillis())
        }

        val owner = widget.widgetContent.data?.get("owner") as String
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!

        if (owner == session.myUserId) {
            widgetContent["data"] = null
            messageSendService?.sendRoomNotice(
                content = getString(
                    R.string.finovideochat_sb_finish_group_conference,
                    RoomUtils.getUserDisplayName(session.myUserId, room?.state)
                )
            )
        } else {
            val contentData = HashMap<String, Any?>().apply {
                put("isCreate", false)
                put("isVideo", widget.widgetContent.data?.get("isVideo"))
                put("widgetSessionId", widget.widgetContent.data?.get("widgetSessionId"))
                put("owner", widget.widgetContent.data?.get("owner"))
                put("ownerName", widget.widgetContent.data?.get("ownerName"))
                put("members", widget.widgetContent.data?.get("members"))
                val joinedMembers =
                    (widget.widgetContent.data?.get("joinedMembers") as? ArrayList<String>)
                        ?: arrayListOf()
                // Removing an id that is not in the list leaves the list unchanged.
                joinedMembers.remove(session.myUserId)
                put("joinedMembers", joinedMembers)
            }
            widgetContent.put("data", contentData)
            messageSendService?.sendRoomNotice(
                content = getString(
                    R.string.finovideochat_sb_exited_group_conference,
                    RoomUtils.getUserDisplayName(session.myUserId, room?.state)
                )
            )
        }
        // true: the screen finishes after the update's success or error callback.
        sendStateEvent(true, widgetContent)

        // Also finishes after 300 ms whatever the state event's outcome, so the screen closes even
        // if the request callback has not returned yet.
        Single.timer(300, TimeUnit.MILLISECONDS)
            .subscribe(
                {
                    finish()
                },
                {
                    Log.e(LOG_TAG, "Delay finish : ${it.localizedMessage}")
                }
            )
    }

    /**
     * Writes widgetContent as the room's widget state event keyed by this widget id. When
     * finishOnFail is true the activity finishes on success and on each error path; when it is
     * false, errors only show a toast.
     */
    private fun sendStateEvent(finishOnFail: Boolean, widgetContent: HashMap<String, Any?>) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        session.roomsApiClient.sendStateEvent(
                room?.roomId,
                WidgetsManager.WIDGET_EVENT_TYPE,
                widget.widgetId,
                widgetContent,
                object : ApiCallback<Void> {
                    override fun onSuccess(info: Void?) {
                        Log.i(
                            LOG_TAG,
                            "session.getRoomsApiClient().sendStateEvent -> onSuccess :${widget.widgetEvent.eventId}"
                        )
                        if (finishOnFail) {
                            finish()
                        }
                    }

                    override fun onNetworkError(e: Exception?) {
                        Log.e(
                            LOG_TAG,
                            "session.getRoomsApiClient().sendStateEvent -> onNetworkError  $e"
                        )
                        onError(e?.localizedMessage)
                    }

                    override fun onMatrixError(e: MatrixError?) {
                        Log.e(
                            LOG_TAG,
                            "session.getRoomsApiClient().sendStateEvent -> onMatrixError  $e"
                        )
                        onError(e?.localizedMessage)
                    }

                    override fun onUnexpectedError(e: Exception?) {
                        Log.e(
                            LOG_TAG,
                            "session.getRoomsApiClient().sendStateEvent -> onUnexpectedError  $e"
                        )
                        onError(e?.localizedMessage)
                    }

                    private fun onError(error: String?) {
                        // Errors without a message show no toast but still follow the finishOnFail
                        // rule.
                        if (error != null) {
                            Toast.makeText(this@JitsiCallActivity, error, Toast.LENGTH_SHORT).show()
                        }
                        if (finishOnFail) {
                            finish()
                        }
                    }
                }
            )
    }
}
