package com.syvonix.finochat.widget

import androidx.annotation.DrawableRes

/** What an item of a room's "+" panel does. */
enum class FuncType {
    REQUEST_EVALUATE, TRANS_ORDER, PRODUCTS_RECOMMEND, QUICK_REPLY, INVITE, VIRTUAL_PHONE, ALBUM, CAMERA,
    CAMERA_VIDEO, LEAVE_MSG, NET_DISK, SHARE_DISK, BUSINESS_CARD, LOCATION, STOCK, TODO, TASK, VOICE_CALL,
    VIDEO_CALL, APPLET, FILE, PLUGIN
}

/** One item of the "+" panel; id is a plug-in item's own id. */
class FuncItem(val type: FuncType, @DrawableRes val icon: Int, val name: String, val id: Int = 0)
