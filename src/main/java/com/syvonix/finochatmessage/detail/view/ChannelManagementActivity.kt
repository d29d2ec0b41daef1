/*
 * Builds a settings screen for one Matrix room, where each switch edits a field of the room's
 * power levels and sends the change with updateUserPowerLevels. Each switch listener changes the
 * room's local power levels first, then sends the request, and on any failure puts the local value
 * and the switch back and shows a busy hint, mostly through revertOnFailure. Some rows appear only
 * for channels, depending on channel type and app config. A RoomManagementFinishEvent on RxBus
 * closes the screen, first re-adding the verify bot when join verification is on.
 */
package com.syvonix.finochatmessage.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.widget.TextItemView
import com.syvonix.finochat.components.widget.TextSwitchView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RoomManagementFinishEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.getChannelType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.VerifyBotApi
import com.syvonix.finochatmessage.model.AddVerifyBotReq
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.model.MatrixError
import retrofit2.Response
import java.util.concurrent.TimeUnit

/**
 * Requires a current session and a room id passed in by start; both room fields are set at the top
 * of onCreate before any listener can read them.
 */
class ChannelManagementActivity : BaseActivity() {

    private lateinit var room: Room
    private lateinit var roomId: String

    companion object {

        /**
         * Intent key shared by start and onCreate; both must use the same key for the room id to
         * arrive.
         */
        private const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"

        fun start(context: Context, roomId: String) {
            val intent = Intent(context, ChannelManagementActivity::class.java)
            intent.putExtra(EXTRA_ROOM_ID, roomId)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or an absent current session (the !! below) fails here, before the
        // layout is set.
        roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        room = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(roomId)
        setContentView(R.layout.fc_activity_room_management_channel)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        findViewById<TextSwitchView>(R.id.join_group_verify).setVisibility(if (room.state.isChannel) View.VISIBLE else View.GONE)
        // This second call decides the visibility, so the switch shows only in channels whose type
        // isn't PUBLIC. Each switch's checked state is loaded before its listener is attached, so
        // loading it sends no update.
        findViewById<TextSwitchView>(R.id.join_group_verify).setVisibility(if (room.state.isChannel && room.getChannelType() != ChannelType.PUBLIC) View.VISIBLE else View.GONE)
        findViewById<TextSwitchView>(R.id.join_group_verify).switchButton.isChecked = room.state.powerLevels.join_group_verify

        findViewById<TextSwitchView>(R.id.join_group_verify).switchButton.setOnCheckedChangeListener { _, isChecked ->
            val powerLevels = room.state.powerLevels
            // The local flag is changed before the request; the failure handlers below flip it
            // back.
            powerLevels.join_group_verify = isChecked
            room.state.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, object : org.matrix.androidsdk.rest.callback.SimpleApiCallback<Void>() {
                override fun onSuccess(data: Void?) {
                    Toast.makeText(this@ChannelManagementActivity, getString(if (isChecked) R.string.opened else R.string.closed), Toast.LENGTH_SHORT).show()
                    // Only turning verification on adds the verify bot, as a fire-and-forget call
                    // whose response is ignored and whose error is only logged.
                    if (isChecked) {
                        asyncIO(VerifyBotApi.getService().addVerifyBot(AddVerifyBotReq(roomId))).subscribe(UpdateResponseIgnorer, UpdatePowerLevelsErrorLogger)
                    }
                }

                override fun onMatrixError(e: MatrixError?) {
                    showBusyHint(e?.localizedMessage)
                }

                override fun onNetworkError(e: Exception?) {
                    showBusyHint(e?.localizedMessage)
                }

                override fun onUnexpectedError(e: Exception?) {
                    showBusyHint(e?.localizedMessage)
                }

                // Reverts the switch without re-triggering the listener, and the room's local flag.
                private fun showBusyHint(errmsg: String?) {
                    room.state.powerLevels.join_group_verify = !isChecked
                    findViewById<TextSwitchView>(R.id.join_group_verify).switchButton.setCheckedNoEvent(!isChecked)
                    Toast.makeText(this@ChannelManagementActivity, getString(R.string.service_busy_hint), Toast.LENGTH_SHORT).show()
                }
            })
        }

        findViewById<TextSwitchView>(R.id.hide_in_out_channel_notice).setVisibility(if (room.state.isChannel) View.VISIBLE else View.GONE)
        findViewById<TextSwitchView>(R.id.hide_in_out_channel_notice).switchButton.isChecked = room.state.powerLevels.hide_in_out_channel_notice

        findViewById<TextSwitchView>(R.id.hide_in_out_channel_notice).switchButton.setOnCheckedChangeListener { _, isChecked ->
            val powerLevels = room.state.powerLevels
            powerLevels.hide_in_out_channel_notice = isChecked
            room.state.powerLevels = powerLevels
            // onSuccess isn't overridden, so a successful change shows no toast, unlike the verify
            // switch above.
            room.updateUserPowerLevels(null, 0, revertOnFailure(R.id.hide_in_out_channel_notice, isChecked) {
                room.state.powerLevels.hide_in_out_channel_notice = !isChecked
            })
        }

        // The invite switch is shown only for private and shared channels.
        if (room.state.isChannel) {
            when (room.getChannelType()) {
                ChannelType.PRIVATE -> {
                    findViewById<TextSwitchView>(R.id.room_can_invite).visibility = View.VISIBLE
                }
                ChannelType.SHARE -> {
                    findViewById<TextSwitchView>(R.id.room_can_invite).visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

        // throttleFirst drops taps that come within one second of the first, so a double tap opens
        // the transfer screen once.
        RxView.clicks(findViewById<TextItemView>(R.id.transfer_room_owner))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { RoomMembersActivity.start(this, roomId, RoomMembersActivity.TYPE_TRANSFER) }

        // The filter runs before the cast, so other event types on the bus are skipped instead of
        // failing the cast.
        val finishEvents = RxBus.asObservable().filter(FinishEventFilter).cast(RoomManagementFinishEvent::class.java)
        finishEvents.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe {
            // Read at event time, so it reflects the switch as last left, including any revert.
            if (room.state.powerLevels.join_group_verify) {
                asyncIO(VerifyBotApi.getService().addVerifyBot(AddVerifyBotReq(roomId))).subscribe(VerifyBotResponseIgnorer, VerifyBotErrorLogger)
            }
            this.finish()
        }

        // Only exactly 100 counts as checked: an invite level of 50 shows unchecked, and toggling
        // on then off writes 0, not 50.
        findViewById<TextSwitchView>(R.id.room_can_invite).switchButton.isChecked = room.state.powerLevels.invite == 100
        findViewById<TextSwitchView>(R.id.room_can_invite).switchButton.setOnCheckedChangeListener { _, isChecked ->
            val powerLevels = room.state.powerLevels
            // Kept so a failed update restores the exact earlier level rather than 0.
            val old = powerLevels.invite
            powerLevels.invite = if (isChecked) 100 else 0
            room.state.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, revertOnFailure(R.id.room_can_invite, isChecked) {
                room.state.powerLevels.invite = old
            })
        }

        findViewById<TextSwitchView>(R.id.room_can_at_all).switchButton.isChecked = room.state.powerLevels.only_admin_can_at_all
        findViewById<TextSwitchView>(R.id.room_can_at_all).switchButton.setOnCheckedChangeListener { _, isChecked ->
            val powerLevels = room.state.powerLevels
            powerLevels.only_admin_can_at_all = isChecked
            room.state.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, revertOnFailure(R.id.room_can_at_all, isChecked) {
                room.state.powerLevels.only_admin_can_at_all = !isChecked
            })
        }

        // Same 100-or-0 mapping as the invite switch: checking it sets events_default to 100, and
        // a failure restores the saved old level.
        findViewById<TextSwitchView>(R.id.ban_to_post).switchButton.isChecked = room.state.powerLevels.events_default == 100
        findViewById<TextSwitchView>(R.id.ban_to_post).switchButton.setOnCheckedChangeListener { _, isChecked ->
            val powerLevels = room.state.powerLevels
            val old = powerLevels.events_default
            powerLevels.events_default = if (isChecked) 100 else 0
            room.state.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, revertOnFailure(R.id.ban_to_post, isChecked) {
                room.state.powerLevels.events_default = old
            })
        }
        // Shown only in a channel with channelWechatQrCode enabled, and then only for SHARE
        // channels unless noneShareChannelWechatQrCode also allows other types; a PRIVATE channel
        // with only channelWechatQrCode on stays hidden.
        findViewById<TextSwitchView>(R.id.share_to_wechat).setVisibility(if (room.state.isChannel && ServiceFactory.getInstance().options.appConfig.channel.channelWechatQrCode && (ServiceFactory.getInstance().options.appConfig.channel.noneShareChannelWechatQrCode || room.getChannelType() == ChannelType.SHARE)) View.VISIBLE else View.GONE)
        findViewById<TextSwitchView>(R.id.share_to_wechat).setVisibility(if (findViewById<TextSwitchView>(R.id.share_to_wechat).visibility == View.VISIBLE) View.VISIBLE else View.GONE)
        findViewById<TextSwitchView>(R.id.share_to_wechat).switchButton.isChecked = room.state.powerLevels.share_to_WX
        // The change is only applied after the user confirms it; cancelling reverts the switch.
        findViewById<TextSwitchView>(R.id.share_to_wechat).switchButton.setOnCheckedChangeListener { _, isChecked ->
            AlertDialog.Builder(this).apply {
                setTitle("确认${if (isChecked) "开启" else "关闭"}微信二维码?")
                setMessage(if (isChecked) "分享后，微信用户可以进入频道并查看聊天内容" else "关闭后，微信用户将无法进入此频道")
                // Only this button sends the update, and it uses the same failure revert as the
                // other switches.
                setPositiveButton("确认", { _, _ ->
                    val powerLevels = room.state.powerLevels
                    powerLevels.share_to_WX = isChecked
                    room.state.powerLevels = powerLevels
                    room.updateUserPowerLevels(null, 0, revertOnFailure(R.id.share_to_wechat, isChecked) {
                        room.state.powerLevels.share_to_WX = !isChecked
                    })
                })
                setNegativeButton("取消", { _, _ ->
                    findViewById<TextSwitchView>(R.id.share_to_wechat).switchButton.setCheckedImmediatelyNoEvent(!isChecked)
                })
                // With back and outside taps blocked, the dialog can only end through one of its
                // buttons, so the switch never stays moved without being either applied or
                // reverted.
                setCancelable(false)
            }.create().show()
        }
    }

    /**
     * For a switch's power-levels update: if it fails, undo puts the room's local value back, the
     * switch returns to its old position without re-triggering its listener, and a busy hint shows.
     */
    private fun revertOnFailure(switchId: Int, isChecked: Boolean, undo: () -> Unit) =
        object : org.matrix.androidsdk.rest.callback.SimpleApiCallback<Void>() {
            // Every failure path does the same revert, whatever the error.
            override fun onMatrixError(e: MatrixError?) = revert()
            override fun onNetworkError(e: Exception?) = revert()
            override fun onUnexpectedError(e: Exception?) = revert()

            private fun revert() {
                // Restores the local power levels first, so the room state matches the switch once
                // it flips back.
                undo()
                findViewById<TextSwitchView>(switchId).switchButton.setCheckedNoEvent(!isChecked)
                Toast.makeText(this@ChannelManagementActivity, getString(R.string.service_busy_hint), Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Passes only RoomManagementFinishEvent instances, which lets the stream be cast to that type
     * afterwards.
     */
    private object FinishEventFilter : Predicate<Any> {
        override fun test(event: Any): Boolean {
            return event is RoomManagementFinishEvent
        }
    }

    /**
     * Drops the response of the addVerifyBot call started from the verify switch.
     */
    private object UpdateResponseIgnorer : Consumer<Response<Void>> {
        override fun accept(response: Response<Void>) {
        }
    }

    /**
     * Logs errors from the addVerifyBot call started from the verify switch.
     */
    private object UpdatePowerLevelsErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e("RoomManagementActivity", "updateUserPowerLevels", e)
        }
    }

    /**
     * Drops the response of the addVerifyBot call made just before the screen closes.
     */
    private object VerifyBotResponseIgnorer : Consumer<Response<Void>> {
        override fun accept(response: Response<Void>) {
        }
    }

    /**
     * Logs errors from the addVerifyBot call made just before the screen closes.
     */
    private object VerifyBotErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e("RoomManagementActivity", "addVerifyBot", e)
        }
    }
}
