/*
 * Holds the state of a room-creation screen and drives creating a Matrix room, inviting members
 * and applying settings to it. initFromIntent must succeed first, because it fills userId, session
 * and members and optionally currentRoom. createRoom chooses a path from currentRoom: no source
 * room gives a plain create and a Matrix invite, a direct room also invites the other user, and a
 * group room creates a public room and invites through the group-invitation API. The invite step
 * reports to roomAddingCallback, and create failures go to onRoomCreateError; both post roomAdded
 * and clear loading. applyRoomSettings then runs a callback chain that ends in a topic update.
 */
package com.syvonix.finochatmessage.roomcreate

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.room.GroupProperty
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.model.groupInvitation.GroupInvitationReq
import com.syvonix.finochatmessage.rest.chatApi
import com.syvonix.finochatmessage.roomcreate.model.RoomCreateOptions
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.rest.model.message.Message

@SuppressLint("CheckResult")
class RoomCreateViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Set by initFromIntent; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var session: MXSession
    lateinit var userId: String

    /**
     * Room the screen was opened from, set only when the intent carries a non-empty roomId; null
     * selects the plain create path.
     */
    private var currentRoom: Room? = null

    /**
     * User IDs chosen for the new room; it may include the current user, who is removed before
     * inviting.
     */
    val members = MutableLiveData<ArrayList<String>>()
    val roomAdded = MutableLiveData<Boolean>()
    val topicUpdated = MutableLiveData<Boolean>()
    /**
     * Filled by the create callbacks from the session's data handler; updateTopic and
     * applyRoomSettings do nothing while it is null.
     */
    var createdRoom: Room? = null

    /**
     * Serialised with Gson and re-parsed into a JsonElement on each create call.
     */
    var roomOptions = RoomCreateOptions(1, false)

    val loading = MutableLiveData<Boolean>()
    /**
     * createRoom posts an existing friend's roomId here, not an error text, when the single
     * invitee already has a room.
     */
    val errorMessage = MutableLiveData<String>()

    /**
     * Posted by checkE2eWhiteList: the org profile's encryptFlag, or false on any request error.
     */
    val encryptEnabled = MutableLiveData<Boolean>()

    /**
     * Callback for creating a new room from a direct chat: on success it moves to the main thread,
     * bound to the activity's lifecycle, and invites the chosen members plus the other user of the
     * direct chat.
     */
    private fun directChatCallback(activity: BaseActivity, directChatUserId: String)
            : SimpleApiCallback<String> {
        return object : SimpleApiCallback<String>(activity) {
            override fun onSuccess(roomId: String) {
                Observable.just(roomId)
                    .compose(activity.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{
                        // A set drops duplicates, so members [me, a] with direct user b gives {a,
                        // b} after the creator is removed, and b is invited once even if also in
                        // members.
                        val inviteSet = HashSet<String>(members.value)
                        inviteSet.add(directChatUserId)
                        inviteSet.remove(session.myUserId) // the creator is in the room already
                        createdRoom = session.dataHandler.getRoom(roomId, false)
                        if (createdRoom == null) {
                            onRoomCreateError("created room is null")
                        } else {
                            createdRoom?.let {
                                it.invite(inviteSet.toList(), roomAddingCallback())
                                it.sendReadReceipt()
                            }
                        }
                    }
            }

            override fun onMatrixError(e: MatrixError?) {
                onRoomCreateError(e?.error)
            }

            override fun onNetworkError(e: Exception?) {
                onRoomCreateError(e?.localizedMessage)
            }

            override fun onUnexpectedError(e: Exception?) {
                onRoomCreateError(e?.localizedMessage)
            }
        }
    }

    /**
     * Callback for a plain or group-to-group create; isGroupToGroup switches invites from a Matrix
     * invite to the group-invitation API.
     */
    private fun roomCreatingCallback(activity: BaseActivity, isGroupToGroup: Boolean = false)
            : SimpleApiCallback<String> {
        return object : SimpleApiCallback<String>(activity) {
            @Suppress("DEPRECATION")
            override fun onSuccess(roomId: String) {
                createdRoom = session.dataHandler.getRoom(roomId, false)
                if (createdRoom == null) {
                    Log.d(
                        TAG, "roomCreatingCallback",
                        "onSuccess.RoomID: $roomId, createdRoom == null"
                    )
                    onRoomCreateError("Created room is null.")
                } else {
                    val invitees = ArrayList<String>()
                    invitees.addAll(members.value ?: listOf())
                    // The ID to drop comes from the factory's current session, not the session
                    // field; the !! throws if there is none.
                    val session = ServiceFactory.getInstance().sessionManager.currentSession!!
                    invitees.remove(session.myUserId)

                    if (isGroupToGroup) {
                        Log.d(
                            TAG, "roomCreatingCallback - GroupToGroup, RoomID: $roomId, inviteeCount:${invitees.size}"
                        )
                        // Group source: invitees go through the HTTP group-invitation API, whose
                        // consumers translate the response into roomAddingCallback calls.
                        sendGroupInvites(activity, roomId, invitees, roomAddingCallback())
                    } else {
                        Log.d(
                            TAG, "roomCreatingCallback - PrivateToGroup, RoomID: $roomId, inviteeCount:${invitees.size}"
                        )
                        createdRoom?.invite(invitees, roomAddingCallback())
                        createdRoom?.sendReadReceipt()
                    }

                    // Counted as soon as the room exists, before the invites finish.
                    StatisticsManager.onEvent("done", "msg_shortcuts_groupchat")
                }
            }

            override fun onMatrixError(e: MatrixError?) {
                onRoomCreateError(e?.error)
            }

            override fun onNetworkError(e: Exception?) {
                onRoomCreateError(e?.localizedMessage)
            }

            override fun onUnexpectedError(e: Exception?) {
                onRoomCreateError(e?.localizedMessage)
            }
        }
    }

    /**
     * 通过群邀请接口邀请成员
     */
    private fun sendGroupInvites(
        activity: BaseActivity,
        roomId: String,
        invitees: ArrayList<String>,
        roomAddingCallback: ApiCallback<Void>
    ) {
        // Runs the request on the IO scheduler, drops it when the activity's lifecycle ends, and
        // delivers on the main thread; the read receipt is sent only when the stream completes,
        // not on error.
        chatApi.sendGroupsInvitation(
                roomId,
                GroupInvitationReq(invitees)
            )
                .subscribeOn(Schedulers.io())
            .bindToLifecycle(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RoomInviteResponseConsumer(roomAddingCallback),
                RoomInviteErrorConsumer(roomAddingCallback),
                Action {
                    createdRoom?.sendReadReceipt()
                }
            )
    }

    /**
     * Does nothing when createdRoom is null; success posts topicUpdated=true, and failures are
     * only logged, leaving topicUpdated unchanged.
     */
    private fun updateTopic(topic: String) {
        createdRoom?.updateTopic(topic, object : ApiCallback<Void> {
            fun onError(errorMessage: String?) {
                Log.e(TAG, "Update room topic failed : $errorMessage")
            }

            override fun onSuccess(info: Void?) {
                topicUpdated.value = true
            }

            override fun onMatrixError(e: MatrixError?) {
                onError(e?.localizedMessage)
            }

            override fun onNetworkError(e: Exception?) {
                onError(e?.localizedMessage)
            }

            override fun onUnexpectedError(e: Exception?) {
                onError(e?.localizedMessage)
            }
        })
    }

    /**
     * End of the invite step on every create path: posts roomAdded and clears loading. Each call
     * builds a new instance.
     */
    private fun roomAddingCallback(): ApiCallback<Void> {
        return object : ApiCallback<Void> {
            fun onError(errorMessage: String) {
                Log.d(TAG, "roomAddingCallback - onError: $errorMessage")
                roomAdded.value = false
                loading.value = false
                Log.e(TAG, "roomAddingCallback onError: $errorMessage")
            }

            override fun onSuccess(info: Void?) {
                Log.d(TAG, "roomAddingCallback - onSuccess")
                roomAdded.value = true
                loading.value = false
            }

            override fun onMatrixError(e: MatrixError) {
                onError(e.localizedMessage)
            }

            override fun onNetworkError(e: Exception) {
                onError(e.localizedMessage)
            }

            override fun onUnexpectedError(e: Exception) {
                onError(e.localizedMessage)
            }
        }
    }

    /**
     * Sets loading first. Every path below either ends in a callback that clears it, or clears it
     * and returns early with an existing room.
     */
    fun createRoom(activity: BaseActivity, roomName: String?, isGroup: Boolean) {
        loading.value = true
        // For a one-to-one create, a stored friend reuses that friend's room instead of creating
        // one: members [me, a] leave [a], and if friendDao holds a, its roomId is posted to
        // errorMessage and the method returns.
        if (!isGroup) {
            val invitees = ArrayList<String>().apply {
                addAll(members.value ?: listOf())
                val session = ServiceFactory.getInstance().sessionManager.currentSession!!
                remove(session.myUserId)
            }
            if (invitees.size == 1) {
                DbService.daoSession.friendDao.load(invitees[0])?.let {
                    loading.value = false
                    errorMessage.value = it.roomId
                    return
                }
            }
        }

        // roomOptions is round-tripped through Gson into a JsonElement for the SDK's create calls.
        val roomOptionsString = GsonBuilder().create().toJson(roomOptions)
        if (currentRoom == null) {
            session.createRoom(
                roomName,
                JsonParser().parse(roomOptionsString),
                roomCreatingCallback(activity)
            )
        } else {
            // A source room with null state reports an error instead of creating anything.
            with(currentRoom?.state) {
                when {
                    this == null -> {
                        onRoomCreateError("room state is null.")
                    }
                    is_direct -> {
                        val directChatUserId =
                            RoomUtils.getDirectChatUserId(this, session.myUserId)!!
                        session.createRoom(
                            roomName,
                            JsonParser().parse(roomOptionsString),
                            directChatCallback(activity, directChatUserId)
                        )
                    }
                    else -> { //group -> group
                        // Passes true so that roomCreatingCallback invites through
                        // sendGroupInvites.
                        session.createPublicRoom(
                            roomName,
                            JsonParser().parse(roomOptionsString),
                            roomCreatingCallback(activity, true)
                        )
                    }
                }
            }
        }
    }

    /**
     * Shared failure end of the create paths: posts roomAdded=false and clears loading; the
     * message is only logged.
     */
    fun onRoomCreateError(message: String?) {
        roomAdded.value = false
        loading.value = false
        Log.e(TAG, "onRoomCreateError $message")
    }

    /**
     * Works on createdRoom only. With powerLevelsMode the power levels are sent first and
     * HistoryVisibilityCallback then sets shared history; otherwise history is set to "joined"
     * first and PowerLevelsUpdateCallback then sets the levels. Either chain ends in action, which
     * rewrites the group property in the topic.
     */
    fun applyRoomSettings(
        inviteOnly: Boolean,
        restrictEvents: Boolean,
        powerLevelsMode: Boolean,
        enableEncryption: Boolean
    ) {
        createdRoom?.let { room ->
            room.state.let {
                // A secret room first gets a notice built from its favourite, forward and snapshot
                // flags, sent before any setting changes.
                if (it.is_secret) { // 保密群的提示消息
                    val sb =
                        StringBuilder(SecurityWallReplace.replace("此群为保密群"))
                    // If both favourite and forward are disabled, the clause, 收藏, 、 and 转发 are
                    // appended in turn; if only one is disabled, just that word is appended, with
                    // no separator.
                    if (!it.enable_favorite || !it.enable_forward) {
                        sb.append(",文件将无法被其他成员")
                    }
                    if (!it.enable_favorite) {
                        sb.append("收藏")
                    }
                    if (!it.enable_favorite && !it.enable_forward) {
                        sb.append("、")
                    }
                    if (!it.enable_forward) {
                        sb.append("转发")
                    }
                    if (it.enable_snapshot) {
                        sb.append(",截屏事件将会通知管理员")
                    }
                    val message = Message()
                    message.msgtype = Message.MSGTYPE_NOTICE
                    message.body = sb.toString()
                    MessageSendService(session, room).send(message)
                }
            }

            // 基础设置放在第二步
            val action = {
                room.let {
                    // invite and events use the same 100/0 mapping as the power levels; the other
                    // arguments are passed as they stand.
                    val groupProperty = GroupProperty(
                        1,
                        if (inviteOnly) 100 else 0,
                        if (restrictEvents) 100 else 0,
                        false,
                        false,
                        true
                    )
                    // Writes the property into a new topic string, which updateTopic then sends.
                    val topic = RoomUtils.updateGroupPropertyInTopic(it, groupProperty)
                    updateTopic(topic)
                }
            }

            if (powerLevelsMode) {
                // Same 100/0 mapping as in PowerLevelsUpdateCallback; the levels are written back
                // to the state before they are sent.
                with(room.state.powerLevels) {
                    invite = if (inviteOnly) 100 else 0
                    events_default = if (restrictEvents) 100 else 0
                    room.state.powerLevels = this
                    room.updateUserPowerLevels(
                        null,
                        0,
                        HistoryVisibilityCallback(action, room)
                    )
                }
            } else {
                // History goes to "joined" first; PowerLevelsUpdateCallback then applies the
                // levels and runs action once this call returns.
                room.updateHistoryVisibility("joined",
                    PowerLevelsUpdateCallback(
                        room,
                        action,
                        this,
                        inviteOnly,
                        restrictEvents,
                        powerLevelsMode,
                        enableEncryption
                    )
                )
            }
            //聊天E2E加密
            if (enableEncryption) {
                // Requested alongside the chain above rather than after it, and EmptyApiCallback
                // ignores its outcome.
                room.enableEncryptionWithAlgorithm("m.megolm.v1.aes-sha2", EmptyApiCallback())
            }
        }
    }

    /**
     * 返回true表明业务上允许的带参进入群创建逻辑
     */
    fun initFromIntent(intent: Intent?): Boolean {
        // Returns false for a null intent or null extras, a blank userId, missing or empty
        // members, or no session for that userId; roomId is optional.
        val bundle = intent?.extras
        return bundle?.run {
            // userId is assigned even when blank, before the early false return.
            userId = getString("userId") ?: ""
            if (userId.isBlank()) {
                return false
            }

            getStringArrayList("members")?.let {
                if (it.isEmpty()) {
                    return false
                }
                members.value = it
            } ?: return false

            // The session is looked up for the intent's userId, not taken from the current
            // session.
            val mxSession = ServiceFactory.getInstance().sessionManager.getSession(userId)
            if (mxSession != null) {
                session = mxSession
            } else {
                return false
            }

            getString("roomId")?.let {
                if (it.isNotEmpty()) {
                    // getRoom may leave currentRoom null for an unknown ID, which then selects the
                    // plain create path.
                    currentRoom = session.dataHandler.getRoom(it)
                }
            }
            return true
        } ?: return false
    }

    /**
     * Replaces members only with a non-empty picker result; a null or empty result keeps the
     * current list.
     */
    fun setMembersFromResult(intent: Intent?) {
        val list = intent?.getStringArrayListExtra("EXTRA_RESULT_LIST")
        if (list != null && list.isNotEmpty()) {
            members.value = list
        }
    }

    /**
     * Queries the org profile with the current user's ID in both arguments; the !! throws if there
     * is no current session.
     */
    fun checkE2eWhiteList() {
        apiService.getOrgProfile(
            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        )
            .asyncIO()
            .subscribe(
                { resp -> encryptEnabled.value = resp.encryptFlag },
                { throwable ->
                    Log.e(TAG, "isInE2eWhiteList : ${throwable.localizedMessage}")
                    encryptEnabled.value = false
                })
    }

    /**
     * True when the app config turns secure chat off.
     */
    fun isSecurityChatOff(): Boolean {
        return !ServiceFactory.getInstance().options.appConfig.chat.securityChat
    }

    companion object {
        internal const val TAG = "RoomCreateViewModel"
    }
}
