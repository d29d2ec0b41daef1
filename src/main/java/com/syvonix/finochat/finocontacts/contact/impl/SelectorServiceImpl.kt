/*
 * Implements the router's SelectorService with ContactsPickerActivity. selectForResult starts the
 * picker for a classic activity result, while adding members uses the activity's result registry,
 * so the picks are invited here without the caller's onActivityResult. Adding to a direct room
 * never extends it; it starts room creation with both of its members instead.
 */
package com.syvonix.finochat.finocontacts.contact.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.roomcreate.RoomCreateActivity
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError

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

    /** A direct room stays as it is: the people picked join both of its members in a new group. */
    override fun addMembers(activity: Activity, roomId: String) =
        if (ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)?.state?.is_direct == true) {
            // A negative requestCode makes startActivityForResult behave like startActivity, so no
            // result comes back to the caller.
            createRoomFromRoom(activity, roomId, true, -1)
        } else invite(activity, roomId, false)

    /**
     * Share channels may invite people outside the contacts.
     */
    override fun addMembersShareChannel(activity: Activity, roomId: String) = invite(activity, roomId, true)

    override fun createRoomFromRoom(activity: Activity, roomId: String, isGroup: Boolean, requestCode: Int) {
        // Without a session or a known room, nothing starts.
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        val members = session.dataHandler.getRoom(roomId)?.joinedMembers?.map { it.userId } ?: return
        activity.startActivityForResult(RoomCreateActivity.intent(activity, session.myUserId, members, roomId, isGroup, true), requestCode)
    }

    /**
     * The room's active members serve as the picker's joined list and as the filter for invites;
     * the list is empty without a session or room.
     */
    private fun joined(roomId: String): ArrayList<String> = ArrayList(
        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)?.activeMembers?.map { it.userId }.orEmpty())

    /** The picker's result comes back through the activity's result registry; the people picked are invited. */
    private fun invite(activity: Activity, roomId: String, strangers: Boolean) {
        // The activity must be a ComponentActivity, otherwise this cast throws.
        val registry = (activity as ComponentActivity).activityResultRegistry
        var launcher: androidx.activity.result.ActivityResultLauncher<Intent>? = null
        // A keyed registration made outside the lifecycle must be unregistered by hand, which the
        // callback does first, so each launch registers and drops its own launcher.
        launcher = registry.register("addMembers:$roomId", ActivityResultContracts.StartActivityForResult()) { result ->
            launcher?.unregister()
            val picked = result.data?.getStringArrayListExtra("EXTRA_RESULT_LIST")
            val room = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)
            // A cancelled picker, an empty pick or a room that has since disappeared invites
            // nobody.
            if (result.resultCode != Activity.RESULT_OK || picked.isNullOrEmpty() || room == null) return@register
            // Active members are filtered out, e.g. picks [a, b] with b joined invite only a; only
            // server errors are shown.
            room.invite(picked.filter { it !in joined(roomId) }, object : SimpleApiCallback<Void>() {
                override fun onMatrixError(e: MatrixError) {
                    Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            })
        }
        launcher.launch(Intent(activity, ContactsPickerActivity::class.java)
            .putStringArrayListExtra("preselected", ArrayList())
            .putStringArrayListExtra("joined", joined(roomId))
            .putExtra("createRoom", false)
            .putExtra("strangers", strangers)
            .putExtra("EXTRA_STATUS", 0))
    }
}
