/*
 * Builds a room's function panel: a swipeable ViewPager of menu items with a circle page indicator
 * beneath it, inside a RelativeLayout. createView lays out the views, registers a rebuild callback
 * in the caller's onInvalidate list, runs it once and returns the layout. buildFuncItems chooses
 * and orders the items from the app type, the room's topic properties, licensed features and app
 * configuration. A click is blocked in a direct room with a non-friend. Otherwise plugin items are
 * handed to the plugin manager's listener, and the item type is then passed to itemClickListener.
 */
@file:JvmName("RoomFuncPanel")

package com.syvonix.finochatmessage.roommenu

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.components.view.setPadding
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.getDirectUserId
import com.syvonix.finochat.repository.matrix.isFriendsInDirectRoom
import com.syvonix.finochat.repository.matrix.isServiceRoom
import com.syvonix.finochat.repository.matrix.roomTopicProperty
import com.syvonix.finochat.sdk.IPluginManager
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.FuncItem
import com.syvonix.finochat.widget.FuncPagerAdapter
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finochatmessage.R
import com.viewpagerindicator.CirclePageIndicator
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.matrix.androidsdk.data.Room

/**
 * Each call appends exactly one callback to onInvalidate. The caller owns that list and invokes it
 * to rebuild the items, and every rebuild reuses the context and room captured here.
 */
fun createView(context: Context,
               room: Room, onInvalidate: MutableList<() -> Unit>,
               itemClickListener: (FuncType) -> Unit
): View {
    val layout = RelativeLayout(context).apply {
        setPadding(dip(10))
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    val vp = ViewPager(context).apply {
        // The pager has a fixed height of 200dp and is centred in the parent, so the indicator
        // sits in the remaining space below it.
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(200)).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
    }
    val indicator = CirclePageIndicator(context).apply {
        // The MarginLayoutParams is wrapped so the 10dp top margin carries over into the
        // RelativeLayout params, which then pin the indicator to the parent's bottom.
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = context.dip(10)
        }).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        }
        setCentered(true)
        radius = context.dip(4).toFloat()
        strokeWidth = 0.0f
        fillColor = Color.parseColor("#8b8b8b")
        pageColor = Color.parseColor("#cdcdcd")
    }
    layout.addView(vp)
    layout.addView(indicator)

    // Every invocation builds a new adapter from a fresh buildFuncItems call, so the pages reflect
    // the room and configuration at the moment it runs.
    onInvalidate.add {
        vp.apply {
            val funcPageAdapter = FuncPagerAdapter(buildFuncItems(context, room)) { funcItem ->
                // Menu items are not usable in a direct room with someone who is not a friend
                if (RoomSummaryUtils.isDirectRoom(ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler, room.roomId) && !room.isFriendsInDirectRoom()) {
                    // After showing the tip, the early return skips both the plugin dispatch and
                    // itemClickListener.
                    context.toast(R.string.fc_are_not_friends_can_not_send_message_tip)
                    return@FuncPagerAdapter
                }
                // roomId is always passed to a plugin, and friendId only in direct rooms. If no
                // roomMenuSelectListener is set, the plugin receives nothing, but
                // itemClickListener below still runs.
                if (funcItem.type == FuncType.PLUGIN) {
                    val params = mutableMapOf<String, String>()
                    params["roomId"] = room.roomId
                    if (room.state.is_direct) {
                        params["friendId"] = room.getDirectUserId()
                    }
                    ServiceFactory.getInstance().pluginManager.roomMenuSelectListener?.onMenuSelect(context, IPluginManager.MenuItem(funcItem.id, funcItem.name, funcItem.icon), params)
                }
                // Runs for every item type that got past the friendship check, PLUGIN included.
                itemClickListener(funcItem.type)
            }
            adapter = funcPageAdapter

            // The indicator is rebound after the new adapter is set, so its dot count follows the
            // new page count.
            indicator.setViewPager(vp)
        }
    }
    // Runs the callback just registered so the pager has items before the view is returned.
    onInvalidate.last().invoke()
    return layout
}

/**
 * Items appear in the panel in the order they are added here, so moving an add changes the item's
 * position.
 */
private fun buildFuncItems(context: Context, room: Room): List<FuncItem> {
    val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature

    val list = mutableListOf<FuncItem>()
    // Small helper that wraps type, icon and label into a FuncItem with no id; only plugin items
    // below carry an id.
    val add: (MutableList<FuncItem>, FuncType, Int, String) -> Unit = { items, type, icon, name -> items.add(FuncItem(type, icon, name)) }
    val appConfig = ServiceFactory.getInstance().options.appConfig
    val roomMenu = appConfig.roomMenu

    // All five staff items also require a custService of type "dispatch". Without it, a staff app
    // gets none of them.
    if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value) {
        if (room.roomTopicProperty.custService?.type == "dispatch") {
            add(list, FuncType.REQUEST_EVALUATE, R.drawable.sdk_chat_input_evaluate, context.getString(R.string.reques_evaluate))
            // TRANS_ORDER is added only when orderId is both non-null and non-empty.
            room.roomTopicProperty.custService?.orderId?.let {
                if (it.isNotEmpty()) {
                    add(list, FuncType.TRANS_ORDER, R.drawable.sdk_chat_input_delivery, context.getString(R.string.trans_order))
                }
            }
            if (appConfig.roomMenu.productRecommend) {
                add(list, FuncType.PRODUCTS_RECOMMEND, R.drawable.sdk_chat_input_product, context.getString(R.string.products_recommend))
            }
            if (appConfig.roomMenu.quickReply) {
                add(list, FuncType.QUICK_REPLY, R.drawable.sdk_chat_input_reply, context.getString(R.string.quick_reply))
            }
            if (appConfig.roomMenu.inviteOpenAccount) {
                add(list, FuncType.INVITE, R.drawable.sdk_chat_input_invite, context.getString(R.string.invite))
            }
        }

    }
    // Virtual phone needs both the config flag and a service room, in any app type.
    if (roomMenu.virtualPhone && room.isServiceRoom()) {
        add(list, FuncType.VIRTUAL_PHONE, R.drawable.input_add_v_voicecalls, context.getString(R.string.fc_virtual_phone))
    }
    // Album and camera are added unconditionally, so the returned list always has at least these
    // two items.
    add(list, FuncType.ALBUM, R.drawable.sdk_chat_input_album, context.getString(R.string.album))
    add(list, FuncType.CAMERA, R.drawable.sdk_chat_input_camera, context.getString(R.string.take_picture))
    if (feature.isVideoMessage && appConfig.roomMenu.cameraVideo) {
        add(list, FuncType.CAMERA_VIDEO, R.drawable.sdk_chat_input_video, context.getString(R.string.take_video))
    }
    // Leaving a message is only offered in retail apps for rooms served by the "smart" bot
    if (roomMenu.leaveMessage
            && ServiceFactory.getInstance().options.appType == AppType.RETAIL.value
            && room.roomTopicProperty.swanBotType == "smart") {
        add(list, FuncType.LEAVE_MSG, R.drawable.sdk_chat_input_message, context.getString(R.string.leave_message))
    }
    if (feature.isNetDisk && roomMenu.netdisk) {
        add(list, FuncType.NET_DISK, R.drawable.sdk_chat_input_netdisc, context.getString(R.string.security_disk))
    }
    if (roomMenu.shareNetdisk) {
        add(list, FuncType.SHARE_DISK, R.drawable.sdk_chat_input_share, context.getString(R.string.chat_share_disk))
    }
    if (roomMenu.businessCard) {
        add(list, FuncType.BUSINESS_CARD, R.drawable.sdk_chat_input_contactcard, context.getString(R.string.business_card))
    }
    if (feature.isLocationMessage && roomMenu.location) {
        add(list, FuncType.LOCATION, R.drawable.sdk_chat_input_location, context.getString(R.string.finosdkcommon_location))
    }
    if (feature.isKeyboardStockPlugin && roomMenu.stock) {
        add(list, FuncType.STOCK, R.drawable.sdk_chat_input_stock, context.getString(R.string.stock))
    }
    if (appConfig.work.todo) {
        add(list, FuncType.TODO, R.drawable.sdk_chat_input_todo, context.getString(R.string.todo))
    }
    if (appConfig.work.task) {
        add(list, FuncType.TASK, R.drawable.sdk_chat_input_task, context.getString(R.string.fc_create_task))
    }
    // Voice and video calls are added as a pair. videoConference enables them in any room, while
    // videoChat alone enables them only in direct rooms.
    if (appConfig.chat.videoConference || (appConfig.chat.videoChat && room.state.is_direct)) {
        add(list, FuncType.VOICE_CALL, R.drawable.sdk_chat_input_voicecalls, context.getString(R.string.voice_call))
        add(list, FuncType.VIDEO_CALL, R.drawable.sdk_chat_input_videocalls, context.getString(R.string.video_call))
    }
    // Requires both the licensed applet feature and the roomMenu applet flag.
    if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isApplet && roomMenu.applet) {
        add(list, FuncType.APPLET, R.drawable.input_add_applet, context.getString(R.string.applet))
    }
    if (roomMenu.file) {
        add(list, FuncType.FILE, R.drawable.sdk_chat_input_files, context.getString(R.string.file))
    }
    if (feature.isExtensionPlugins) {
        // A null roomMenuItems adds nothing. Plugin items keep their own id, so the click handler
        // can pass it on to the listener.
        ServiceFactory.getInstance().pluginManager.roomMenuItems?.forEach {
            // Items of type 1 are offered only in direct rooms; return@forEach skips just that
            // item and continues with the rest.
            if (!room.state.is_direct && it.type == 1) {
                return@forEach
            }
            list.add(FuncItem(FuncType.PLUGIN, it.iconRes, it.name, it.id))
        }
    }
    return list
}
