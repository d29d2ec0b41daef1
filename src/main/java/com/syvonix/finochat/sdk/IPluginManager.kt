package com.syvonix.finochat.sdk

import android.content.Context

/** Menu entries an app adds to the SDK's screens, and who hears their taps. */
interface IPluginManager {
    class MenuItem(val id: Int, val name: String, val icon: Int)

    /** An item of a room's "+" panel; type 1: direct rooms only. */
    class RoomMenuItem(val id: Int, val name: String, val iconRes: Int, val type: Int)

    interface OnMenuSelectListener {
        fun onMenuSelect(context: Context, item: MenuItem, params: Map<String, String>)
    }

    /** Extra entries of a person's profile "more" sheet. */
    val personDetailOptionMenuItems: List<MenuItem>
    val personDetailOptionMenuSelectListener: OnMenuSelectListener?

    /** Extra items of a room's "+" panel, after the SDK's own. */
    val roomMenuItems: List<RoomMenuItem>?
    val roomMenuSelectListener: OnMenuSelectListener?

    /** A row of a room's detail page: type 0 every room, 1 direct rooms, 2 groups. */
    abstract class RoomDetailMenuItem(val type: Int, val name: String) {
        abstract fun onClick(context: Context, roomId: String)
    }

    val roomDetailMenuItems: List<RoomDetailMenuItem>?
}

/** The plug-ins the app registered; none unless it adds some. */
class PluginManager : IPluginManager {
    override val personDetailOptionMenuItems = ArrayList<IPluginManager.MenuItem>()
    override var personDetailOptionMenuSelectListener: IPluginManager.OnMenuSelectListener? = null
    override val roomMenuItems = ArrayList<IPluginManager.RoomMenuItem>()
    override var roomMenuSelectListener: IPluginManager.OnMenuSelectListener? = null
    override val roomDetailMenuItems = ArrayList<IPluginManager.RoomDetailMenuItem>()
}
