/*
 * Shows a room's detail screen (title, type label, avatar, member avatar strip, menu grid, plugin
 * rows, favourite and mute switches) and runs the room actions: invite, remove, rename, manage, QR
 * codes, report, leave, and archive or unarchive for channels. onCreate first calls
 * registerListeners, which checks the room and subscribes two listeners, then inflates the layout
 * and runs the setup helpers in an order that later helpers depend on. Room events and push-rule
 * changes then re-run the same refresh helpers (refreshAdminControls, updateRoomInfo,
 * initAvatarSection, updateChannelActionButton, loadAvatars) so the screen follows the room's live
 * state. Two flags are shared across callbacks: notificationUpdating hides the echo of the user's
 * own mute change, and leaveSucceeded lets an admin who kicked everyone leave automatically once
 * they are alone.
 */
package com.syvonix.finochatmessage.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailGroupAvatarsAdapter
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getAdminName
import com.syvonix.finochat.repository.matrix.getChannelType
import com.syvonix.finochat.repository.matrix.getDirectUserId
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.getRoomType
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelApis
import com.syvonix.finochatmessage.detail.model.RoomMenu
import com.syvonix.finochatmessage.menu.adapter.RoomMenuAdapter
import com.syvonix.finochatmessage.search.view.SearchActivity
import com.jakewharton.rxbinding2.view.RxView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_room_detail_group.*
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.data.RoomTag
import org.matrix.androidsdk.listeners.MXEventListener
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.rest.model.RoomMember
import org.matrix.androidsdk.util.BingRulesManager

/**
 * The class-wide CheckResult suppression covers the many RxJava subscribe calls whose returned
 * Disposable is not kept; most of them are tied to the activity through bindToLifecycle or
 * bindUntilEvent instead.
 */
@SuppressLint("CheckResult")
class RoomDetailActivity : BaseActivity() {

    /**
     * Resolved when the activity object is constructed, before onCreate; the !! throws if there is
     * no current session at that moment, so the activity cannot be created without one.
     */
    private val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!

    /**
     * Looked up on first access from roomId; registerListeners checks it for null before any other
     * code reads it. NONE mode skips locking, so this lazy value and the others must first be
     * touched from one thread, which here is the UI thread.
     */
    private val room by lazy(LazyThreadSafetyMode.NONE) { session.dataHandler.getRoom(roomId) }
    private val bingRulesManager by lazy(LazyThreadSafetyMode.NONE) { session.dataHandler.bingRulesManager }
    /**
     * Read once at construction; canInviteMembers and the rename screen use it as the local user's
     * id.
     */
    private val userId: String = session.myUserId!!
    /**
     * Lazy because the launching Intent is not yet attached while field initializers run; the key
     * matches the extra written by start() and RoomAvatarActivity's launch below.
     */
    private val roomId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("EXTRA_ROOM_ID") }

    private val avatarsAdapter: RoomDetailGroupAvatarsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // One adapter instance is shared: initAvatarsList attaches it to the list, and every
        // loadAvatars call clears and refills it.
        RoomDetailGroupAvatarsAdapter(this, 40)
    }

    /**
     * True from the moment the mute switch sends its request until that request's success or
     * failure callback, so bingRulesListener does not reset the switch during the user's own
     * change.
     */
    private var notificationUpdating: Boolean = false

    @Volatile
    private var leaveSucceeded: Boolean = false

    /**
     * Added to the push-rule manager in registerListeners and removed in onDestroy; it moves to
     * the UI thread before touching the switch view.
     */
    private val bingRulesListener = object : BingRulesManager.onBingRulesUpdateListener {
        override fun onBingRulesUpdate() {
            // ignore update due to user action(Modifying switch on UI thread)
            if (!notificationUpdating) {
                runOnUiThread {
                    updateDisturbSwitch()
                }
            }
        }
    }

    /**
     * Added to the room in registerListeners and removed in onDestroy; every handler re-runs some
     * of the refresh helpers instead of patching single views.
     */
    private val roomEventListener = object : MXEventListener() {
        // The roomId argument is not compared with this screen's room, so any join this listener
        // receives rebuilds the whole screen and shows the exit button again.
        override fun onJoinRoom(roomId: String?) {
            refreshAdminControls()
            updateRoomInfo()
            initAvatarSection()
            updateChannelActionButton()

            loadAvatars()

            delete_exit.visibility = View.VISIBLE
        }

        // Same refresh as a join, but the exit/archive button is hidden because the local user no
        // longer belongs to the room.
        override fun onLeaveRoom(roomId: String?) {
            refreshAdminControls()
            updateRoomInfo()
            initAvatarSection()
            updateChannelActionButton()

            loadAvatars()

            delete_exit.visibility = View.GONE
        }

        override fun onLiveEvent(event: Event, roomState: RoomState) {
            // Live events can belong to other rooms; only events whose state is for this screen's
            // room pass.
            if (roomState.roomId != roomId) return

            when (event.type) {
                "m.room.power_levels" -> {
                    refreshAdminControls()
                    updateRoomInfo()
                    initAvatarSection()
                    updateChannelActionButton()

                    loadAvatars()
                }
                Event.EVENT_TYPE_STATE_ROOM_NAME -> {
                    updateRoomInfo()
                }
                Event.EVENT_TYPE_STATE_ROOM_MEMBER -> {
                    refreshAdminControls()
                    updateRoomInfo()
                    initAvatarSection()
                    loadAvatars()
                    // Completes the admin's kick-everyone exit: once a kick has succeeded and a
                    // member event leaves a single active member (the admin), the admin leaves
                    // too. Example: admin plus two others; after both kicks the count drops from 3
                    // to 1 and leaveRoom runs.
                    val activeMembers = room.activeMembers
                    if (leaveSucceeded && activeMembers.size == 1) {
                        // 最后一个人离开房间，就自己退群
                        leaveRoom()
                        // finish() runs right away, while leaveRoom's own request is still waiting
                        // on its 500 ms timer.
                        finish()
                    }
                }
                "m.room.archive" -> {
                    updateRoomInfo()
                    updateChannelActionButton()
                }
                else -> Unit
            }
        }

        // A kick of the local user is treated like leaving: same refresh, exit button hidden.
        override fun onRoomKick(roomId: String?) {
            refreshAdminControls()
            updateRoomInfo()
            initAvatarSection()
            updateChannelActionButton()

            loadAvatars()

            delete_exit.visibility = View.GONE
        }

        // Tag changes can add or remove the favourite tag, so the favourite switch and search row
        // are rebuilt.
        override fun onRoomTagEvent(roomId: String?) {
            initSearchAndFavourite()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This validates roomId and the room first. If either is missing it shows a toast and
        // calls finish(), and nothing else is set up.
        registerListeners()
        // Checking isFinishing is how a failed check is detected; returning before setContentView
        // means no synthetic view reference below is touched.
        if (isFinishing) return

        // Order matters: bindRoomViews (through refreshAdminControls) and bindClickListeners set
        // the add and remove buttons' visibility, which loadAvatars reads in calcMaxAvatarCount to
        // size the avatar strip.
        setContentView(R.layout.activity_room_detail_group)

        initToolbar()
        bindRoomViews()
        updateChannelButtons()
        updateDisturbSwitch()
        bindSwitchListeners()
        bindClickListeners()
        initAvatarSection()
        loadAvatars()
        updateRoomInfo()
        initExtMenu()
    }

    private fun updateRoomInfo() {
        room_title.text = RoomUtils.getRoomDisplayName(this, session, room)

        // Precedence reads as secret OR (channel AND not PUBLIC) OR archived. Example: a PUBLIC
        // channel that is neither secret nor archived hides the label; a PRIVATE channel shows it.
        room_type.visibility = if (room.state.is_secret || room.state.isChannel && getChannelType(room) != ChannelType.PUBLIC || room.state?.archive == true) View.VISIBLE else View.GONE
        if (room_type.visibility == View.VISIBLE) {
            // Branch order decides the text when several apply: archived first, then secret, then
            // channel type. A visible label for a channel that is neither PRIVATE nor SHARE gets
            // null text.
            room_type.text = when {
                room.state?.archive == true -> "归档"
                room.state.is_secret -> SecurityWallReplace.replace("保密")
                getChannelType(room) == ChannelType.PRIVATE -> "私密"
                getChannelType(room) == ChannelType.SHARE -> "共享"
                else -> null
            }
        }

        // The name row's description uses the display-name overload that takes 2, separate from
        // the title set above.
        room_detail_name.setDescription(RoomUtils.getRoomDisplayName(this, session, room, 2))

        // The external remark is shown only for non-channel rooms with federate set while the
        // isSwan feature is off; in every other case the view is set to GONE.
        external.run {
            if (!room.state.isChannel
                    && room.state.federate
                    && !FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) {
                text = getString(R.string.sdk_common_external_remark)
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Checks invite rights from the room's power levels, the Swan custom-service rule and the
     * archive flag.
     */
    private fun canInviteMembers(): Boolean {
        val userLevel = room.state.powerLevels.getUserPowerLevel(userId)
        val powerLevel = room.state.powerLevels.invite
        // 无需管理员
        val invite = powerLevel < 100 || userLevel == 100
        // Swan自定义群也可
        val swanCusomizable = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan
                && getRoomTopicProperty(room).custService != null
        // An archived room never allows invites, whatever the power levels or feature flags say.
        val canInviteMembers = (invite || swanCusomizable) && !isArchived()
        return canInviteMembers
    }

    private fun bindClickListeners() {
        // Set once at setup; for channels updateChannelActionButton later overrides this with its
        // own visibility rule.
        room_detail_member_add.visibility = if (canInviteMembers()) View.VISIBLE else View.GONE

        // throttleFirst keeps only the first tap in each one-second window, so a double tap cannot
        // open two screens; bindToLifecycle disposes the stream with the activity.
        RxView.clicks(room_detail_member_add)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    val service = ARouter.getInstance().navigation(SelectorService::class.java)
                    // If ARouter finds no SelectorService the tap does nothing.
                    if (service != null) {
                        // Three invite paths: a Swan custom-service room creates a room from this
                        // one, a SHARE channel uses the share-channel picker, and every other room
                        // uses the plain add-members picker.
                        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan
                                && getRoomTopicProperty(room).custService != null) {
                            // Swan自定义群
                            service.createRoomFromRoom(this, roomId, true, 2)
                        } else if (getChannelType(room) == ChannelType.SHARE) {
                            service.addMembersShareChannel(this, roomId)
                        } else {
                            service.addMembers(this, roomId)
                        }
                    }
                }

        RxView.clicks(room_detail_member_remove)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    RoomMembersActivity.start(this, roomId, "删除成员", RoomMembersActivity.TYPE_REMOVE)
                }

        // The extension form bindToLifecycle(this) has the same effect as
        // compose(bindToLifecycle()) used on the other buttons.
        RxView.clicks(room_member_num)
                .bindToLifecycle(this)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    RoomMembersActivity.start(this, roomId, room_title.text.toString(), RoomMembersActivity.TYPE_LIST)
                }

        RxView.clicks(room_detail_member_more)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    RoomMembersActivity.start(this, roomId, RoomMembersActivity.TYPE_LIST)
                }

        RxView.clicks(room_detail_name)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    RoomNameModifyActivity.start(this, roomId, userId)
                }

        RxView.clicks(group_management)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Channels and plain groups have separate management screens.
                    if (room.state.isChannel) {
                        ChannelManagementActivity.start(this, roomId)
                    } else {
                        RoomManagementActivity.start(this, roomId)
                    }
                }

        RxView.clicks(group_qrcode)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Decision tree: with WeChat QR codes off, or when they are limited to SHARE
                    // channels and this room is another type, the internal QR screen opens
                    // directly. Otherwise, if power levels allow share_to_WX, a sheet offers both
                    // codes; if not, the internal code opens.
                    if (ServiceFactory.getInstance().options.appConfig.channel.channelWechatQrCode) {
                        if (!ServiceFactory.getInstance().options.appConfig.channel.noneShareChannelWechatQrCode
                                && getChannelType(room) != ChannelType.SHARE) {
                            startActivity<RoomQRCodeActivity>("roomId" to roomId)
                            return@subscribe
                        }

                        if (room.state.powerLevels.share_to_WX) {
                            val sheet = BottomSheet.Builder(this)
                            sheet.addMenuItem(BottomSheetMenuItem(this, 1, "微信二维码", 0))
                            sheet.addMenuItem(BottomSheetMenuItem(this, 2, "内部二维码", 0))
                            // Item id 0 matches no branch of the when below, so choosing it just
                            // closes the sheet.
                            sheet.addMenuItem(BottomSheetMenuItem(this, 0, "取消", 0))
                            sheet.setListener(SimpleBottomSheetListener(onItemSelected = { _, item, _ ->
                                when (item.itemId) {
                                    1 -> startActivity<RoomWeChatQRCodeActivity>("roomId" to roomId)
                                    2 -> startActivity<RoomQRCodeActivity>("roomId" to roomId)
                                }
                            }))
                            sheet.show()
                            return@subscribe
                        }
                    }
                    startActivity<RoomQRCodeActivity>("roomId" to roomId)
                }

        RxView.clicks(delete_exit)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { handleExitOrArchive() }
    }

    private fun bindSwitchListeners() {
        // Sends a request only on a real change: compares the room's current favourite tag with
        // the switch. Example: already a favourite and switched on does nothing; switched off
        // sends applyRoomTag(null), which clears the tag.
        room_favourite_button.switchButton.setOnCheckedChangeListener { _, isChecked ->
            val favouriteTag = room.accountData?.keys?.find { it == RoomTag.ROOM_TAG_FAVOURITE }
            if (RoomTag.ROOM_TAG_FAVOURITE == favouriteTag) {
                if (!isChecked) {
                    applyRoomTag(null)
                }
            } else {
                if (isChecked) {
                    applyRoomTag(RoomTag.ROOM_TAG_FAVOURITE)
                }
            }
        }

        room_disturbable.switchButton.setOnCheckedChangeListener { _, isChecked ->
            if (bingRulesManager.isRoomNotificationsDisabled(roomId) == isChecked) {
                return@setOnCheckedChangeListener
            }

            // Checked maps to MENTIONS_ONLY and unchecked to ALL_MESSAGES, matching how
            // updateDisturbSwitch reads isRoomNotificationsDisabled back into the switch.
            val state = if (isChecked) {
                BingRulesManager.RoomNotificationState.MENTIONS_ONLY
            } else {
                BingRulesManager.RoomNotificationState.ALL_MESSAGES
            }
            // Set before the request so bingRulesListener ignores the update this request causes;
            // both callbacks resync the switch from the manager first and then clear the flag.
            notificationUpdating = true
            bingRulesManager.updateRoomNotificationState(roomId, state, object : BingRulesManager.onBingRuleUpdateListener {
                override fun onBingRuleUpdateFailure(errorMessage: String?) {
                    Toast.makeText(this@RoomDetailActivity, getString(R.string.set_mute_failed), Toast.LENGTH_LONG).show()
                    // Re-reading the manager's state puts the switch back to the value that is
                    // actually in effect after a failed request.
                    updateDisturbSwitch()
                    notificationUpdating = false
                }

                override fun onBingRuleUpdateSuccess() {
                    updateDisturbSwitch()
                    notificationUpdating = false
                }
            })
        }
    }

    /**
     * tag null clears the favourite tag and ROOM_TAG_FAVOURITE sets it; the switch is then set to
     * match the server's answer without firing its listener again.
     */
    private fun applyRoomTag(tag: String?) {
        val callback = object : ApiCallback<Void> {
            private fun showError(message: String) {
                // Callbacks can come from any thread, so results go through observeOn(mainThread)
                // before touching views; bindToLifecycle drops them once the activity is
                // destroyed.
                Observable.just(message)
                        .compose(bindToLifecycle())
                        .filter { it.isNotEmpty() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { s ->
                            Toast.makeText(this@RoomDetailActivity, s, Toast.LENGTH_LONG).show()
                            // 操作失败，恢复开关状态
                            room_favourite_button.switchButton.setCheckedNoEvent(RoomTag.ROOM_TAG_FAVOURITE != tag)
                        }
            }

            override fun onSuccess(info: Void?) {
                Observable.just(0)
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Confirms the requested state without firing the switch listener, so
                            // no second request is sent.
                            room_favourite_button.switchButton.setCheckedNoEvent(RoomTag.ROOM_TAG_FAVOURITE == tag)
                        }
            }

            override fun onMatrixError(e: MatrixError) {
                showError(e.localizedMessage)
            }

            override fun onNetworkError(e: Exception) {
                showError(e.localizedMessage ?: "")
            }

            override fun onUnexpectedError(e: Exception) {
                showError(e.localizedMessage ?: "")
            }
        }
        RoomUtils.updateRoomTag(session, room, tag, callback)
    }

    private fun updateDisturbSwitch() {
        // setCheckedImmediatelyNoEvent updates the view without calling the switch listener, so
        // syncing from the manager never sends a request.
        val isDisable = bingRulesManager.isRoomNotificationsDisabled(roomId)
        room_disturbable.switchButton.setCheckedImmediatelyNoEvent(isDisable)
    }

    /**
     * Number of avatars that fit in one row of the strip, minus one slot for each visible add or
     * remove button. Example: 1080 px wide at density 3 gives (1080 - 96) / 162 = 6 by integer
     * division; with both buttons visible, 4 avatars are shown.
     */
    private fun calcMaxAvatarCount(): Long {
        val add = if (room_detail_member_add.visibility == View.VISIBLE) 1 else 0
        val minus = if (room_detail_member_remove.visibility == View.VISIBLE) 1 else 0
        val width = resources.displayMetrics.widthPixels
        return ((width - dip(32)) / dip(54)).toLong() - add - minus
    }

    private fun openRoomMembers() {
        // Opens the member list in transfer mode, used when an admin must hand over the role
        // before leaving.
        RoomMembersActivity.start(this, roomId, RoomMembersActivity.TYPE_TRANSFER)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes both listeners added in registerListeners so the room and push-rule manager stop
        // calling into this activity after it is destroyed.
        room?.removeEventListener(roomEventListener)
        bingRulesManager?.removeBingRulesUpdateListener(bingRulesListener)
    }

    private fun getActiveMemberCount(): Int {
        // Returns 0 when the room or its active member collection is null.
        return room?.activeMembers?.size ?: 0
    }

    private fun updateChannelButtons() {
        // Only channels get the channel-specific exit/archive button state; groups keep the
        // defaults from bindRoomViews.
        if (!room.state.isChannel) return

        delete_exit.visibility = View.VISIBLE

        updateChannelActionButton()
    }

    private fun initToolbar() {
        initSearchAndFavourite()
        initToolBar(room_detail_toolbar, "${getRoomType(room)}详情")
        // Report is offered only when the complaint config is on, and never for a direct chat
        // whose other user is a bot.
        val isBot = room.state.is_direct && room.getDirectUserId()?.isBot() == true
        report.visibility = when (ServiceFactory.getInstance().options.appConfig.chat.complaint) {
            true -> if (isBot) View.GONE else View.VISIBLE
            false -> View.GONE
        }
        report.setOnClickListener {
            val displayName = RoomUtils.getRoomDisplayName(this, session, room)
            // Branch order decides the label: direct chat, then secret group, then channel type;
            // any channel type not listed falls to the private-channel label.
            val reportedType = when {
                room.state.is_direct -> "私聊房间"
                room.state.is_secret -> "保密群聊"
                getChannelType(room) == ChannelType.NONE -> "普通群聊"
                getChannelType(room) == ChannelType.SHARE -> "共享频道"
                getChannelType(room) == ChannelType.PUBLIC -> "公开频道"
                else -> "私密频道"
            }
            val baseUrl = ServiceFactory.getInstance().options.apiURLTrimmed
            // The report page gets the local user id, an empty reportedUserId, the room id, the
            // UTF-8 URL-encoded display name and the chosen type label.
            val sub = String.format("/complaint/report/h5/#/report?userId=%s&reportedUserId=%s&id=%s&name=%s&type=%s", session.myUserId, "", roomId, URLEncoder.encode(displayName, "utf-8"), reportedType)
            WebViewActivity.start(this, "$baseUrl$sub")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindRoomViews() {
        // Row titles are built from the room type noun returned by getRoomType, so groups and
        // channels share one layout.
        room_detail_name.setTitle("${getRoomType(room)}名称")
        group_management.setTitle("${getRoomType(room)}管理")
        group_member_hook.text = "${getRoomType(room)}成员"


        group_qrcode.setTitle("${getRoomType(room)}二维码")
        // The QR row is only made visible for channels here; for other rooms it keeps its
        // visibility from the layout.
        if (room.state.isChannel) {
            group_qrcode_container.visibility = View.VISIBLE
        }

        initMenu()

        delete_exit.visibility = View.VISIBLE

        // Rooms whose topic has a custService entry get no exit/archive button at all.
        if (RoomTopic(room.topic).custService != null) {
            delete_exit.visibility = View.GONE
        }

        refreshAdminControls()

        initAvatarsList()
    }

    private fun initMenu() {
        val adapter = RoomMenuAdapter(this)
        menuContainer.adapter = adapter
        // Four-column grid; the notice entry is always first, and the other entries depend on
        // license features and app config.
        menuContainer.layoutManager = GridLayoutManager(this, 4)

        adapter.add(RoomMenu("公告", R.drawable.sdk_group_detail_bulletin) { openNotice() })
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) {
            adapter.add(RoomMenu("文件", R.drawable.sdk_group_detail_file) {
                SearchActivity.start(this, roomId, false, "file")
            })
        }
        // The WeChat share entry appears only for SHARE channels while WeChat QR codes are
        // enabled; if no WechatShareApi is registered, tapping it does nothing.
        if (getChannelType(room) == ChannelType.SHARE && ServiceFactory.getInstance().options.appConfig.channel.channelWechatQrCode) {
            adapter.add(RoomMenu("分享到微信", R.drawable.cs_ic_wechat) {
                val wechatShareService = ARouter.getInstance().navigation(WechatShareApi::class.java)
                wechatShareService?.shareRoomToWeChat(
                        this,
                        roomId,
                        room.state.name,
                        session.myUserId,
                        session.myUser.displayname,
                        session.credentials.accessToken,
                        session.credentials.authorization,
                        "release")
            })
        }
        // Only present when the license includes the group-operation feature; it opens a web page
        // keyed by this room's id.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isGroupOperation) {
            adapter.add(RoomMenu("群运营", R.drawable.sdk_group_detail_file) {
                WebViewActivity.start(this, "https://operations.example/#/${roomId}/overview")
            })
        }

        adapter.notifyDataSetChanged()
    }

    private fun initAvatarsList() {
        room_member_num.visibility = View.VISIBLE
        room_avatars_container.visibility = View.VISIBLE

        // The strip scrolls horizontally; tapping any avatar or the container opens the full
        // member list.
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        room_detail_avatars_list.layoutManager = layoutManager
        avatarsAdapter.onItemClickListener = RoomDetailGroupAvatarsAdapter.OnItemClickListener { _, _ ->
            RoomMembersActivity.start(this, roomId, RoomMembersActivity.TYPE_LIST)
        }
        room_detail_avatars_list.adapter = avatarsAdapter

        room_avatars_container.setOnClickListener {
            RoomMembersActivity.start(this, roomId, RoomMembersActivity.TYPE_LIST)
        }
    }

    private fun registerListeners() {
        // Three outcomes: empty roomId or unknown room shows a toast and finishes; otherwise both
        // listeners are added. onCreate checks isFinishing right after this to stop setup.
        if (TextUtils.isEmpty(roomId)) {
            Log.e("RoomDetailActivity", "Null roomId...")
            Toast.makeText(this, "房间ID为空", Toast.LENGTH_LONG).show()
            finish()
        } else if (room != null) {
            room.addEventListener(roomEventListener)
            bingRulesManager?.addBingRulesUpdateListener(bingRulesListener)
        } else {
            Log.e("RoomDetailActivity", "Null room...")
            Toast.makeText(this, "房间为空", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun isAdmin(): Boolean {
        return RoomUtils.isAdmin(session.myUserId, room)
    }

    private fun isArchived(): Boolean {
        // False when the room, its state or the archive flag is null.
        return room?.state?.archive == true
    }

    private fun refreshAdminControls() {
        if (isAdmin()) {
            // The remove button appears only for admins, only when more than one member is active,
            // and never in PUBLIC channels. Example: an admin alone in a group sees no remove
            // button.
            room_detail_member_remove.visibility = if (getActiveMemberCount() > 1 && getChannelType(room) != ChannelType.PUBLIC) {
                View.VISIBLE
            } else {
                View.GONE
            }

            room_detail_name.visibility = View.VISIBLE
            group_management.visibility = View.VISIBLE
        } else {
            room_detail_member_remove.visibility = View.GONE
            room_detail_name.visibility = View.GONE
            group_management.visibility = View.GONE
        }
    }

    private fun leaveRoom() {
        // The calls manager, if present, is told first; the leave request is then sent after a 500
        // ms timer.
        ServiceFactory.getInstance().callsManager?.onPreparingToLeaveRoom(roomId)
        Single.timer(500, TimeUnit.MILLISECONDS).subscribe({
            room?.leave(object : ApiCallback<Void> {
                override fun onSuccess(info: Void?) {
                    // Only success closes the screen; errors are only logged and the activity
                    // stays open.
                    finish()
                }

                override fun onNetworkError(e: Exception) {
                    Log.e("RoomDetailActivity", e.localizedMessage ?: "")
                }

                override fun onMatrixError(e: MatrixError) {
                    Log.e("RoomDetailActivity", e.localizedMessage)
                }

                override fun onUnexpectedError(e: Exception) {
                    Log.e("RoomDetailActivity", e.localizedMessage ?: "")
                }
            })
        }, { it.printStackTrace() })
    }

    private fun handleExitOrArchive() {
        // Decision table: channel admins archive or unarchive and other channel members leave; in
        // groups, a lone admin or a non-admin gets the plain exit prompt, an admin who is the only
        // joined member gets the kick-everyone prompt, and any other admin must transfer the role
        // first.
        if (room.state.isChannel) {
            if (isAdmin()) {
                if (isArchived()) {
                    showUnarchiveDialog()
                } else {
                    showArchiveDialog()
                }
            } else {
                showExitPrompt()
            }
        } else {
            if (isAdmin()) {
                // Example: active count 1 means the admin is alone and may simply leave; joined
                // count 1 with more active members sends the admin down the kick-everyone path.
                if (room.activeMembers.size == 1) {
                    showExitPrompt()
                } else if (room.joinedMembers.size == 1) {
                    // 群主退出群时，将剩余成员踢出群
                    val fragment = PromptDialogFragment()
                    fragment.arguments = bundleOf(
                            "ARG_KEY_TITLE" to "退出${getRoomType(room)}",
                            "ARG_KEY_MESSAGE" to getString(R.string.no_messages_will_be_received_after_exiting)
                    )
                    fragment.setEventCallback { flag ->
                        if (flag) {
                            val callback = object : ApiCallback<Void> {
                                override fun onSuccess(info: Void?) {
                                    leaveSucceeded = true
                                }

                                override fun onNetworkError(e: Exception?) {
                                    leaveSucceeded = false
                                }

                                override fun onMatrixError(e: MatrixError?) {
                                    leaveSucceeded = false
                                }

                                override fun onUnexpectedError(e: Exception?) {
                                    leaveSucceeded = false
                                }
                            }
                            // Kicks every member except the local user, one request each, all
                            // sharing one callback. The admin's own leave is not sent here; it
                            // follows in onLiveEvent once the active member count reaches 1.
                            room.members.forEach { roomMember ->
                                if (roomMember.userId != session.myUserId) {
                                    room.kick(roomMember.userId, callback)
                                }
                            }
                        }
                    }
                    fragment.show(supportFragmentManager, "KickMembersDialogFragment")
                } else {
                    showTransferAdminPrompt()
                }
            } else {
                showExitPrompt()
            }
        }
    }

    private fun showArchiveDialog() {
        val bundle = Bundle()
        bundle.putString("ARG_KEY_TITLE", "是否归档该频道")
        bundle.putString("ARG_KEY_MESSAGE", "你将无法在列表中看到本频道，但可以继续搜索到该频道和会话")
        bundle.putString("ARG_KEY_CONFIRM", getString(R.string.confirm))

        val fragment = PromptDialogFragment()
        fragment.arguments = bundle
        fragment.setEventCallback(PromptDialogFragment.EventCallback {
            if (!it) return@EventCallback

            // The dialog's callback only acts on confirm. Any HTTP code in 200..299 counts as
            // success; other codes show the code in the toast, and a thrown error shows a generic
            // failure and is logged.
            ChannelApis.getService()
                    .archiveChannel(roomId)
                    .asyncIO()
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe({ response ->
                        val toast = when (response.code()) {
                            in 200..299 -> Toast.makeText(this, "归档成功", Toast.LENGTH_SHORT)
                            else -> Toast.makeText(this, "归档失败：${response.code()}", Toast.LENGTH_SHORT)
                        }
                        // Only a toast is shown here; the screen itself changes through
                        // onLiveEvent when an m.room.archive event arrives.
                        toast.show()
                    }) { e ->
                        Toast.makeText(this, "归档失败", Toast.LENGTH_SHORT).show()
                        Log.e("RoomDetailActivity", "clickBtnDeleteExit", e)
                    }
        })
        fragment.show(supportFragmentManager, "ArchiveChannelDialogFragment")
    }

    private fun showUnarchiveDialog() {
        val bundle = Bundle()
        bundle.putString("ARG_KEY_TITLE", "确认取消归档?")
        bundle.putString("ARG_KEY_MESSAGE", "频道恢复后，该频道变回普通频道")
        bundle.putString("ARG_KEY_CONFIRM", "确定")
        bundle.putString("ARG_KEY_CANCEL", "不了")

        val fragment = PromptDialogFragment()
        fragment.arguments = bundle
        fragment.setEventCallback(PromptDialogFragment.EventCallback {
            if (!it) return@EventCallback

            // Mirrors the archive request: a 2xx code is success, other codes are shown in the
            // toast, and errors are logged; bindUntilEvent drops the result once the activity is
            // destroyed.
            ChannelApis.getService()
                    .unarchiveChannel(roomId)
                    .asyncIO()
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe({ response ->
                        val toast = when (response.code()) {
                            in 200..299 -> Toast.makeText(this, "取消归档成功", Toast.LENGTH_SHORT)
                            else -> Toast.makeText(this, "取消归档失败：${response.code()}", Toast.LENGTH_SHORT)
                        }
                        toast.show()
                    }) { e ->
                        Toast.makeText(this, "取消归档失败", Toast.LENGTH_SHORT).show()
                        Log.e("RoomDetailActivity", "clickBtnDeleteExit", e)
                    }
        })
        fragment.show(supportFragmentManager, "UnarchiveChannelDialogFragment")
    }

    /**
     * Channels only. When archived, channelArchivedContainer and both member buttons are hidden,
     * and admins get the unarchive label; when not archived, the add button is always shown, the
     * remove button follows the admin rule, and the label depends on admin rights.
     */
    private fun updateChannelActionButton() {
        if (room.state.isChannel) {
            if (isArchived()) {
                channelArchivedContainer.visibility = View.GONE
                room_detail_member_add.visibility = View.GONE
                room_detail_member_remove.visibility = View.GONE

                if (isAdmin()) {
                    delete_exit.text = "取消归档"
                    delete_exit.setTextColor(Color.parseColor("#4285f4"))
                } else {
                    delete_exit.text = "退出频道"
                    delete_exit.setTextColor(Color.parseColor("#ea4335"))
                }
            } else {
                channelArchivedContainer.visibility = View.VISIBLE

                room_detail_member_add.visibility = View.VISIBLE
                // Same rule as refreshAdminControls: admin, more than one active member, and not a
                // PUBLIC channel.
                room_detail_member_remove.visibility = if (getActiveMemberCount() > 1 && getChannelType(room) != ChannelType.PUBLIC && isAdmin()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                delete_exit.text = if (isAdmin()) "归档此频道" else "退出频道"
                delete_exit.setTextColor(Color.parseColor("#d7401d"))
            }
        }
    }

    private fun showTransferAdminPrompt() {
        val fragment = PromptDialogFragment()

        // The admin title from getAdminName is placed in the message and the confirm label;
        // confirming opens the member list in transfer mode.
        fragment.arguments = bundleOf(
                "ARG_KEY_TITLE" to "退出${getRoomType(room)}",
                "ARG_KEY_MESSAGE" to "您目前是${room.getAdminName()}，退出前请先转让${room.getAdminName()}身份",
                "ARG_KEY_CONFIRM" to "${room.getAdminName()}转让"
        )
        fragment.setEventCallback { flag ->
            if (flag) {
                openRoomMembers()
            }
        }
        fragment.show(supportFragmentManager, "PromptDialogFragment")
    }

    private fun showExitPrompt() {
        val fragment = PromptDialogFragment()
        fragment.arguments = bundleOf(
                "ARG_KEY_TITLE" to "退出${getRoomType(room)}",
                "ARG_KEY_MESSAGE" to getString(R.string.no_messages_will_be_received_after_exiting)
        )
        // Only a confirm leaves; dismissing the dialog does nothing.
        fragment.setEventCallback { flag -> if (flag) leaveRoom() }
        fragment.show(supportFragmentManager, "PromptDialogFragment")
    }

    private fun initAvatarSection() {
        ImageLoaders.roomAvatarLoader().load(this, session, room, room_avatar)

        // The channel and end-to-end tags follow the room's current flags each time this runs.
        channel_tag.visibility = if (room.state.isChannel) View.VISIBLE else View.GONE
        e2e_tag.visibility = if (room.isEncrypted) View.VISIBLE else View.GONE

        RxView.clicks(room_avatar)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // 私聊 及 非管理员不能更换头像
                    if (room.state.is_direct || !isAdmin()) {
                        previewRoomAvatar()
                        return@subscribe
                    }

                    // Admins of non-direct rooms get a sheet with two items, id 0 to view the
                    // avatar and id 1 to change it.
                    val sheet = BottomSheet.Builder(this)
                    sheet.addMenuItem(BottomSheetMenuItem(this, 0, "查看大图", null))
                    sheet.addMenuItem(BottomSheetMenuItem(this, 1, if (room.state.isChannel) "修改频道头像" else "修改群头像", null))

                    sheet.setListener(object : BottomSheetListener {
                        override fun onSheetShown(bottomSheet: BottomSheet, classifier: Any?) {}

                        override fun onSheetDismissed(bottomSheet: BottomSheet, classifier: Any?, dismissEvent: Int) {}

                        override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem?, classifier: Any?) {
                            when (item?.itemId) {
                                0 -> previewRoomAvatar()
                                1 -> {
                                    // Request code 1 is matched in onActivityResult, which reloads
                                    // the avatar when RoomAvatarActivity returns.
                                    startActivityForResult(
                                            Intent(this@RoomDetailActivity, RoomAvatarActivity::class.java).putExtra("EXTRA_ROOM_ID", roomId)
                                            , 1
                                    )
                                }
                                2 -> {
                                    alert(if (room.state.isChannel) "确定删除频道头像" else "确定删除群头像") {
                                        negativeButton("取消") { it.dismiss() }
                                        positiveButton("确定") {
                                            room.updateAvatarUrl("", object : ApiCallback<Void> {
                                                override fun onSuccess(info: Void?) {
                                                    ImageLoaders.roomAvatarLoader().load(this@RoomDetailActivity, session, room, room_avatar)
                                                }

                                                override fun onNetworkError(e: Exception?) {
                                                    Toast.makeText(this@RoomDetailActivity, "网络异常，删除失败", Toast.LENGTH_SHORT).show()
                                                }

                                                override fun onMatrixError(e: MatrixError?) {
                                                    Toast.makeText(this@RoomDetailActivity, "服务器异常，删除失败", Toast.LENGTH_SHORT).show()
                                                }

                                                override fun onUnexpectedError(e: Exception?) {
                                                    Toast.makeText(this@RoomDetailActivity, "未知异常，删除失败", Toast.LENGTH_SHORT).show()
                                                }
                                            })
                                        }
                                    }.show()
                                }
                                3 -> {
                                    bottomSheet.dismiss()
                                }
                            }
                        }

                    })
                    sheet.show()
                }
    }

    @SuppressLint("SetTextI18n")
    private fun loadAvatars() {
        // Clears before refilling so repeated refreshes do not stack avatars; fromIterable runs
        // synchronously here, so the strip is rebuilt before this method returns.
        avatarsAdapter.clear()
        val members: Collection<RoomMember> = room.activeMembers

        Observable
                .fromIterable(members)
                .compose(bindToLifecycle())
                .take(calcMaxAvatarCount())
                .subscribe(
                        {
                            avatarsAdapter.add(it.userId)
                        },
                        { it.printStackTrace() }, {
                            avatarsAdapter.notifyDataSetChanged()
                            room_member_num.text = "${members.size}人"
                        }
                )
    }

    private fun previewRoomAvatar() {
        val roomAvatarLoader = ImageLoaders.roomAvatarLoader()
        // The avatar URL is fetched asynchronously; once it arrives the media viewer opens with
        // room_avatar as its source view.
        roomAvatarLoader.getUrl(this, session, room!!).bindToLifecycleSafely(this)
                .subscribe({
                    MediaViewerActivity.start(
                            this,
                            MediaViewerData("", "", it, "image/webp"),
                            2,
                            room_avatar
                    )
                }, { it.printStackTrace() })
    }

    private fun initExtMenu() {
        // Clearing first keeps repeated calls from adding duplicate rows.
        ext_menu.removeAllViews()

        val items =
            FinoChatClient.getInstance().pluginManager().roomDetailMenuItems?.filter { item ->
                when {
                    item.type == 0 -> true
                    room.state.is_direct && item.type == 1 -> true
                    !room.state.is_direct && item.type == 2 -> true
                    else -> false
                }
            }

        if (items.isNullOrEmpty()) {
            ext_menu.visibility = View.GONE
        } else {
            ext_menu.visibility = View.VISIBLE
            items.forEach { menuItem ->
                val view = LayoutInflater.from(this).inflate(R.layout.layout_room_detail_menu, ext_menu, false)
                view.findViewById<TextView>(R.id.title).text = menuItem.name
                view.setOnClickListener { menuItem.onClick(this, roomId) }
                ext_menu.addView(view)
                // A divider is inflated straight into ext_menu after each plugin row.
                View.inflate(this@RoomDetailActivity, R.layout.view_room_divider_line, ext_menu)
            }
        }
    }

    private fun openNotice() {
        // Admins can always open the notice screen; other users only when the room topic is
        // non-empty, otherwise they get a toast.
        if (!(isAdmin() ||
                        RoomUtils.getRoomTopic(room)?.isNotEmpty() == true)) {
            Toast.makeText(this, "当前无公告", Toast.LENGTH_SHORT).show()
            return
        }

        RoomNoticeActivity.start(this, roomId)
    }

    private fun initSearchAndFavourite() {
        // Turns the favourite switch on only when the account data has the favourite tag; when the
        // tag is missing, this stream emits nothing and leaves the switch as it is.
        Observable.just(room.accountData)
                .map { it.keys }
                .flatMap { Observable.fromIterable(it) }
                .filter { it == RoomTag.ROOM_TAG_FAVOURITE }
                .take(1)
                .subscribe({
                    room_favourite_button.switchButton.setCheckedImmediatelyNoEvent(true)
                }, { it.printStackTrace() })

        // The search row is shown only when the app config enables chat-record search.
        searchContainer.visibility = if (ServiceFactory.getInstance().options.appConfig.chat.searchChatRecord) View.VISIBLE else View.GONE
        RxView.clicks(searchContainer)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Encrypted rooms get a dialog instead of the search screen.
                    if (room.isEncrypted) {
                        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                        builder.setMessage("端到端加密房间暂不支持聊天内容搜索")
                        builder.setPositiveButton("确定") { dialog, _ -> dialog.dismiss() }
                        builder.create().show()
                        return@subscribe
                    }
                    SearchActivity.start(this, roomId, false)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Request code 1 comes from the change-avatar screen; the avatar is reloaded whatever
            // the result code.
            1 -> {
                ImageLoaders.roomAvatarLoader().load(this, session, room, room_avatar)
            }
            2 -> {
                // This local roomId shadows the field and holds the id returned in the result's
                // "ROOM_ID" extra.
                val roomId = data?.getStringExtra("ROOM_ID")
                if (!roomId.isNullOrEmpty()) {
                    val path = "/finoroom/roomActivity"
                    // With a returned id, the room screen for that id opens with CLEAR_TOP; this
                    // screen finishes in either case.
                    ARouter
                            .getInstance()
                            .build(path)
                            .withString("roomId", roomId)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation(this)
                }
                finish()
            }
        }
    }

    companion object {
        fun start(context: Context, roomId: String?) {
            // Null or blank ids show a toast and start nothing; otherwise the id goes into the
            // extra that the roomId field reads.
            if (roomId.isNullOrBlank()) {
                Toast.makeText(context, "房间ID不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            context.startActivity(
                Intent(
                    context,
                    RoomDetailActivity::class.java
                ).putExtra("EXTRA_ROOM_ID", roomId)
            )
        }
    }
}
