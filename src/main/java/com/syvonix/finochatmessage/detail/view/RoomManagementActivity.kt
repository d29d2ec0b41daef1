/*
 * Builds a room settings screen for one Matrix room, named by the "EXTRA_ROOM_ID" extra, and turns
 * each switch into a change of room state on the server. onCreate must resolve mRoom first,
 * because every other method and listener reads it. It then seeds the history, invite, mention-all
 * and posting switches from the room's current state and wires their listeners. After that it sets
 * up the encryption, watermark and secret-group views. A room event listener, added in onCreate
 * and removed in onDestroy, rebuilds the encryption switch whenever a power-levels event arrives.
 */
package com.syvonix.finochatmessage.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.finsdkcore.model.FinoFeature
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RoomManagementFinishEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.eventbus.WaterMarkEvent
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.VerifyBotApi
import com.syvonix.finochatmessage.model.AddVerifyBotReq
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_activity_room_management_group.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.MatrixError

class RoomManagementActivity : BaseActivity() {

    /**
     * Both are lateinit and set at the start of onCreate; reading them before that throws, and
     * onDestroy also relies on mRoom being set.
     */
    private lateinit var mRoomId: String
    private lateinit var mRoom: Room

    /**
     * True when the app config turns security chat off; updateSecretGroupViews then hides the
     * secret-group section even in a secret room.
     */
    private fun isSecurityChatDisabled(): Boolean {
        return !ServiceFactory.getInstance().options.appConfig.chat.securityChat
    }

    /**
     * Rebuilt again by the room listener and after every encryption attempt, so each run re-reads
     * the license, the org profile and the room state, and sets the switch from scratch.
     */
    @SuppressLint("CheckResult")
    private fun initEncryptionSwitch() {
        val service = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        val licenseFeature: FinoFeature = service.feature
        // If the license lacks end-to-end encryption, the whole section is hidden and no profile
        // request is made.
        if (!licenseFeature.isE2EEncryption) {
            mEncryptionContainer.visibility = View.GONE
            return
        }

        // The current user's id is passed for both arguments of the profile request.
        val orgProfile = apiService
            .getOrgProfile(
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            )
        // The request is bound to the activity lifecycle; its encryptFlag decides whether the
        // section can show at all, and any error hides it.
        asyncIO(orgProfile.bindToLifecycle(this)).subscribe({ info ->
            if (info.encryptFlag) {
                // 只有已经开启了加密和客户白名单的用户可以显示这个switch
                if (mRoom.isEncrypted) {
                    // 已经开启了，不能在允许关闭
                    mSwitchEncryption.isEnabled = false
                    // Once a room is encrypted the switch stays locked on, since encryption cannot
                    // be turned off again.
                    mSwitchEncryption.isChecked = true

                } else {
                    // 可以switch开启, 如果是管理员
                    var currentUserLevel = -1
                    // These defaults make the level check fail when the room has no power levels:
                    // -1 >= 0 is false, so the section is hidden.
                    var roomPowerLevelsNeededSendEncryption = 0
                    // With power levels present the user's level is compared to the level needed
                    // to send the encryption state event; for example a user at 50 against a need
                    // of 100 is hidden, a user at 100 is shown.
                    mRoom.state.powerLevels?.let {
                        currentUserLevel =
                            it.getUserPowerLevel(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                        roomPowerLevelsNeededSendEncryption =
                            it.minimumPowerLevelForSendingEventAsStateEvent(
                                Event.EVENT_TYPE_MESSAGE_ENCRYPTION
                            )
                    }

                    if (currentUserLevel >= roomPowerLevelsNeededSendEncryption) {
                        // If the level check passes but the session has crypto disabled, nothing
                        // here changes the switch.
                        if (ServiceFactory.getInstance().sessionManager.currentSession!!.isCryptoEnabled) {

                            // 当前用户可以发消息
                            mSwitchEncryption.isEnabled = true
                            mSwitchEncryption.isChecked = false

                            // Only turning the switch on acts; turning it off, including the reset
                            // from the cancel button, does nothing.
                            mSwitchEncryption.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    // The dialog cannot be dismissed by tapping outside, so the
                                    // user must confirm or cancel; cancel puts the switch back
                                    // off.
                                    AlertDialog.Builder(this)
                                        .setTitle("注意")
                                        .setMessage("您即将开启端到端加密功能\n1.本聊天室内容，仅对目前已登录设备可见\n2.新设备需导入密钥后可见\n3.此聊天室一旦开启后将无法关闭\n4.请在卸载和登出前导出密钥")
                                        .setPositiveButton("是") { _, _ ->
                                            mRoom.enableEncryptionWithAlgorithm(
                                                "m.megolm.v1.aes-sha2",
                                                object : ApiCallback<Void> {

                                                    // Every outcome, success or any error, rebuilds the
                                                    // switch from the room state, so a failed request
                                                    // leaves the switch off again and a successful one
                                                    // locks it on.
                                                    fun refreshSwitch() {
                                                        // Rebuild the switch from the current room state
                                                        initEncryptionSwitch()
                                                    }

                                                    override fun onSuccess(info: Void?) {
                                                        refreshSwitch()
                                                    }

                                                    override fun onNetworkError(e: Exception) {
                                                        refreshSwitch()
                                                    }

                                                    override fun onMatrixError(matrixError: MatrixError) {
                                                        refreshSwitch()
                                                    }

                                                    override fun onUnexpectedError(e: Exception) {
                                                        refreshSwitch()
                                                    }

                                                })
                                        }
                                        .setNegativeButton("取消") { _, _ ->
                                            mSwitchEncryption.isChecked = false
                                        }
                                        .setCancelable(false)
                                        .show()
                                }
                            }
                        }

                    } else {
                        // 当前用户不能发消息
                        mEncryptionContainer.visibility = View.GONE
                    }
                }
            } else {
                mEncryptionContainer.visibility = View.GONE
            }
        }, {
            Log.e("RoomManagementActivity", "isInE2eWhiteList : ${it.localizedMessage}")
            mEncryptionContainer.visibility = View.GONE
        })
    }

    /**
     * Secret-group permission rows appear only for secret rooms while security chat is enabled;
     * they are read-only mirrors of room state.
     */
    private fun updateSecretGroupViews() {
        // The top margin is 0 when the permission rows show and 10 dp when they are hidden.
        val params = secret_group_container.layoutParams as LinearLayout.LayoutParams
        if (mRoom.state.is_secret && !this@RoomManagementActivity.isSecurityChatDisabled()) {
            tvSecretGroupPermission.visibility = View.VISIBLE
            tvSecretGroupPermission.text = SecurityWallReplace.replace("保密群权限")
            mSwitchForbidForward.visibility = View.VISIBLE
            mSwitchScreenshotNotification.visibility = View.VISIBLE
            transferRoomOwner.visibility = View.VISIBLE
            mSwitchForbidForward.switchButton.isEnabled = false
            // setCheckedImmediatelyNoEvent sets the state without firing a listener; forward and
            // favorite are shown inverted, so enable_forward false shows the switch on.
            mSwitchForbidForward.switchButton.setCheckedImmediatelyNoEvent(!mRoom.state.enable_forward)
            transferRoomOwner.switchButton.isEnabled = false
            transferRoomOwner.switchButton.setCheckedImmediatelyNoEvent(!mRoom.state.enable_favorite)
            mSwitchScreenshotNotification.switchButton.isEnabled = false
            mSwitchScreenshotNotification.switchButton.setCheckedImmediatelyNoEvent(mRoom.state.enable_snapshot)
            params.topMargin = 0
        } else {
            mSwitchForbidForward.visibility = View.GONE
            transferRoomOwner.visibility = View.GONE
            mSwitchScreenshotNotification.visibility = View.GONE
            tvSecretGroupPermission.visibility = View.GONE
            params.topMargin = dip(10)
        }
    }

    /**
     * Chooses among read-only, hidden, forced-on, disabled and editable watermark states; each
     * early return leaves the later steps undone.
     */
    private fun initWatermarkSwitch() {
        // In a secret room the switch only mirrors enable_watermark and cannot be changed.
        if (mRoom.state.is_secret) {
            mSwitchWatermark.switchButton.isEnabled = false
            mSwitchWatermark.switchButton.setCheckedImmediatelyNoEvent(mRoom.state.enable_watermark)
        } else {
            val config = ServiceFactory.getInstance().options.appConfig
            if (!config.watermark.watermark) {
                mSwitchWatermark.visibility = View.GONE
                return
            }

            // When the config says the watermark cannot be changed, the switch is forced on and
            // disabled whatever the room topic holds.
            if (!config.watermark.watermarkChangeable) {
                with(mSwitchWatermark.switchButton) {
                    setCheckedImmediatelyNoEvent(true)
                    isEnabled = false
                }
                return
            }


            // The checked state comes from the room topic via RoomUtils; it is set without an
            // event so the listener below is not fired.
            if (RoomUtils.isWatermark(mRoom)) {
                mSwitchWatermark.switchButton.setCheckedImmediatelyNoEvent(true)
            }

            // In a group that is not direct, only an admin may change it; other members see the
            // current state disabled.
            if (!mRoom.state.is_direct && !RoomUtils.isAdmin(
                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                    mRoom
                )
            ) {
                mSwitchWatermark.switchButton.isEnabled = false
                return
            }
            mSwitchWatermark.visibility = View.VISIBLE
            mSwitchWatermark.switchButton.isEnabled = true
            // Toggling rewrites the topic with the watermark flag and sends it as the room's new
            // topic.
            mSwitchWatermark.switchButton.setOnCheckedChangeListener { _, isWatermark ->
                val topic = RoomUtils.setTopicWaterMark(mRoom, isWatermark)
                mRoom.updateTopic(topic, object : ApiCallback<Void> {

                    // Any failure puts the switch back to its previous value without firing this
                    // listener again and shows a short error toast.
                    private fun onUpdateFailed() {
                        mSwitchWatermark.switchButton.setCheckedImmediatelyNoEvent(!isWatermark)
                        val errorToast = Toast.makeText(this@RoomManagementActivity, "水印修改不成功", Toast.LENGTH_SHORT)
                        errorToast.show()
                    }

                    override fun onSuccess(info: Void?) {
                        // Only a successful update broadcasts the new watermark state to RxBus
                        // subscribers.
                        RxBus.post(WaterMarkEvent(isWatermark))
                    }

                    override fun onNetworkError(e: Exception) {
                        onUpdateFailed()
                    }

                    override fun onMatrixError(matrixError: MatrixError) {
                        onUpdateFailed()
                    }

                    override fun onUnexpectedError(e: Exception) {
                        onUpdateFailed()
                    }
                })
            }
        }
    }

    /**
     * Only power-levels events matter here, because they can change whether the user may enable
     * encryption.
     */
    private val roomEventListener: MXEventListener = object : MXEventListener() {

        override fun onRoomFlush(roomId: String?) {
        }

        override fun onRoomTagEvent(roomId: String?) {
        }

        override fun onLiveEvent(event: Event?, roomState: RoomState?) {
            if (event?.type == Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS) {
                initEncryptionSwitch()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the listener that onCreate added, so no callbacks reach this activity after it
        // is gone.
        mRoom.removeEventListener(roomEventListener)
    }

    /**
     * Holds the switch value that was requested, so a failure can restore the opposite value.
     */
    private class HistoryVisibilityCallback(
        private val activity: RoomManagementActivity,
        private val checked: Boolean
    ) : SimpleApiCallback<Void>() {

        /**
         * On success only the room's history visibility is logged.
         */
        override fun onSuccess(info: Void?) {
            Log.i("RoomManagementActivity", "history visibility:${activity.mRoom.state.historyVisibility}")
        }

        private fun onHistoryUpdateFailed(errorMessage: String?) {
            // Revert the switch to the state before the failed change
            activity.history_visible_to_the_new.switchButton.setCheckedNoEvent(!checked)
            errorMessage?.let { org.matrix.androidsdk.util.Log.e("RoomManagementActivity", errorMessage) }
            val errorToast = Toast.makeText(activity, "修改历史消息可见性失败", Toast.LENGTH_SHORT)
            errorToast.show()
        }

        override fun onMatrixError(e: MatrixError?) {
            // All three failure paths share one handler that logs the message when present and
            // shows a toast.
            onHistoryUpdateFailed(e?.localizedMessage)
        }

        override fun onNetworkError(e: Exception?) {
            onHistoryUpdateFailed(e?.localizedMessage)
        }

        override fun onUnexpectedError(e: Exception?) {
            onHistoryUpdateFailed(e?.localizedMessage)
        }
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The room id comes from the extra that start() puts; mRoom and its listener must be in
        // place before the views are set up below.
        mRoomId = intent.getStringExtra("EXTRA_ROOM_ID")
        mRoom = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(mRoomId)
        mRoom.addEventListener(roomEventListener)

        setContentView(R.layout.fc_activity_room_management_group)

        initToolBar(toolbar)

        // throttleFirst drops further clicks within one second, so a double tap opens the member
        // picker only once.
        RxView.clicks(transfer_room_owner)
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                RoomMembersActivity.start(this, mRoomId, RoomMembersActivity.TYPE_TRANSFER)
            }


        // Subscribed until DESTROY; each RoomManagementFinishEvent closes this screen.
        RxBus.asObservable()
            .filter { it is RoomManagementFinishEvent }
            .cast(RoomManagementFinishEvent::class.java)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                // When joining the group needs verification, a request to add the verify bot is
                // sent, and finish() runs right away without waiting for its result.
                if (mRoom.state.powerLevels.join_group_verify) {
                    asyncIO(VerifyBotApi.getService().addVerifyBot(AddVerifyBotReq(mRoomId)))
                        .subscribe({ }, { Log.e("RoomManagementActivity", it.localizedMessage) })
                }
                finish()
            }

        // 历史消息可见性
        history_visible_to_the_new.switchButton.setCheckedNoEvent(mRoom.state.historyVisibility == "shared")
        history_visible_to_the_new.switchButton.setOnCheckedChangeListener { _, isChecked ->
            mRoom.updateHistoryVisibility(
                if (isChecked) "shared" else "joined",
                HistoryVisibilityCallback(this, isChecked)
            )
        }

        // 邀请成员所需权限
        room_can_invite.switchButton.setChecked(mRoom.state.powerLevels.invite == 100)

        room_can_invite.switchButton.setOnCheckedChangeListener { _, isChecked ->

            val newPowerLevels = mRoom.state.powerLevels
            // On maps to an invite level of 100 and off to 0; the changed power levels are written
            // back to the room state and then sent with updateUserPowerLevels.
            newPowerLevels.invite = if (isChecked) 100 else 0
            mRoom.state.powerLevels = newPowerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }

        room_can_at_all.switchButton.setChecked(mRoom.state.powerLevels.only_admin_can_at_all)
        room_can_at_all.switchButton.setOnCheckedChangeListener { _, only_admin_can_at_all ->

            val newPowerLevels = mRoom.state.powerLevels
            // The switch value is stored directly as the only_admin_can_at_all flag and sent the
            // same way as the invite level.
            newPowerLevels.only_admin_can_at_all = only_admin_can_at_all
            mRoom.state.powerLevels = newPowerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }

        // 禁止发言
        ban_to_post.switchButton.setChecked(mRoom.state.powerLevels.events_default == 100)
        ban_to_post.switchButton.setOnCheckedChangeListener { _, isChecked ->

            val newPowerLevels = mRoom.state.powerLevels
            // On sets events_default to 100 and off sets it to 0; the switch is seeded from the
            // same 100 comparison.
            newPowerLevels.events_default = if (isChecked) 100 else 0
            mRoom.state.powerLevels = newPowerLevels
            mRoom.updateUserPowerLevels(null, 0, SimpleApiCallback<Void>())
        }

        //初始化加密开关/水印开关
        initEncryptionSwitch()
        // Runs after the history, invite and posting switches are wired, and before the
        // secret-group rows are set.
        initWatermarkSwitch()

        updateSecretGroupViews()

        // 端到端加密功能介绍入口
        RxView.clicks(ivWhatIsEncryption)
            .bindToLifecycle(this)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Clicks are throttled to one per second, like the transfer button above.
                startEncryptionIntroductionActivity()
            }

    }

    private fun startEncryptionIntroductionActivity() {
        startActivity<RoomEncryptionIntroductionActivity>()
    }

    companion object {

        /**
         * Starts the screen with the room id under the same key that onCreate reads.
         */
        fun start(context: Context, roomId: String) {
            context.startActivity(
                Intent(context, RoomManagementActivity::class.java).putExtra(
                    "EXTRA_ROOM_ID",
                    roomId
                )
            )
        }
    }
}
