package com.syvonix.finochat.finocontactsapi

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Opens the contacts picker; its result carries the picked ids under EXTRA_RESULT_LIST. */
interface SelectorService : IProvider {
    /**
     * preselected: ids shown as picked; joined: ids not pickable; createRoom: the picker is for a
     * new room (the current user may not be picked); strangers: people who aren't friends may be.
     */
    fun selectForResult(activity: Activity, preselected: ArrayList<String>, joined: ArrayList<String>, requestCode: Int,
                        createRoom: Boolean, strangers: Boolean = false)

    /** Picks people who aren't in the room yet and invites them. */
    fun addMembers(activity: Activity, roomId: String)

    /** The same for a share channel: people of other servers may be picked too. */
    fun addMembersShareChannel(activity: Activity, roomId: String)

    /**
     * A new room made from roomId's: its members are offered in the picker, then the create screen
     * makes it (isGroup: a group even for one person). The result carries the new room's ROOM_ID.
     */
    fun createRoomFromRoom(activity: Activity, roomId: String, isGroup: Boolean, requestCode: Int)
}
