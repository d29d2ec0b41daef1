package com.syvonix.finochat.finocontacts.contact.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.roomcreate.RoomCreateActivity

/** The router's contacts picker service: the picker screen, for a result. */
class SelectorServiceImpl : SelectorService {
    override fun init(context: Context?) {}

    override fun selectForResult(activity: Activity, preselected: ArrayList<String>, joined: ArrayList<String>, requestCode: Int,
                                 createRoom: Boolean, strangers: Boolean) {
        activity.startActivityForResult(Intent(activity, ContactsPickerActivity::class.java)
            .putStringArrayListExtra("preselected", preselected)
            .putStringArrayListExtra("joined", joined)
            .putExtra("createRoom", createRoom)
            .putExtra("strangers", strangers)
            // A picker for a new room also offers a group made from tags.
            .putExtra("EXTRA_STATUS", if (createRoom) 1024 else 0), requestCode)
    }

    override fun createRoomFromRoom(activity: Activity, roomId: String, isGroup: Boolean, requestCode: Int) {
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        val members = session.dataHandler.getRoom(roomId)?.joinedMembers?.map { it.userId } ?: return
        activity.startActivityForResult(RoomCreateActivity.intent(activity, session.myUserId, members, roomId, isGroup, true), requestCode)
    }
}
