/*
 * Resolves the room from EXTRA_ROOM_ID, builds a ListView in code and fills it through load. load
 * keeps members and the adapter's names in the same order, so a tapped position maps straight to a
 * member. Taps branch on the type read lazily from the intent. A transfer asks for confirmation
 * and then chains two power-level changes, and callback wraps each success step in a
 * SimpleApiCallback that shows Matrix errors as toasts.
 */
package com.syvonix.finochatmessage.detail.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RoomManagementFinishEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.getAdminName
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.rest.model.RoomMember

/**
 * A room's members. Type 1 lists them; 2 hands the admin role to the member tapped (the
 * management screens then close); 4 removes the member tapped from the room.
 */
class RoomMembersActivity : BaseActivity() {
    private lateinit var room: Room
    private lateinit var list: ListView
    private var members: List<RoomMember> = emptyList()
    /**
     * A missing extra means TYPE_LIST.
     */
    private val type by lazy { intent.getIntExtra(EXTRA_TYPE, TYPE_LIST) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val found = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(intent.getStringExtra(EXTRA_ROOM_ID))
        if (found == null) {
            finish()
            return
        }
        room = found
        // An explicit EXTRA_TITLE wins; otherwise transfer mode shows the admin name followed by
        // 转让, and every other type shows 成员.
        title = intent.getStringExtra(EXTRA_TITLE) ?: if (type == TYPE_TRANSFER) "${room.getAdminName()}转让" else "成员"
        list = ListView(this)
        setContentView(list)
        list.setOnItemClickListener { _, _, position, _ -> onMemberClick(members[position]) }
        load()
    }

    private fun load() {
        val me = room.dataHandler.userId
        // Only TYPE_LIST includes the current user; the transfer and removal lists leave them out.
        members = room.activeMembers.filter { type == TYPE_LIST || it.userId != me }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, members.map { it.name })
    }

    private fun onMemberClick(member: RoomMember) {
        // TYPE_LIST has no branch, so a tap there does nothing.
        when (type) {
            TYPE_TRANSFER -> AlertDialog.Builder(this)
                .setMessage("确定将${room.getAdminName()}转让给${member.name}?")
                .setPositiveButton("确定") { _, _ -> transfer(member.userId) }
                .setNegativeButton("取消", null)
                .show()
            // After a successful kick the list is reloaded from the room's active members; on
            // failure the list stays and a toast shows the error.
            TYPE_REMOVE -> room.kick(member.userId, callback { load() })
        }
    }

    /** The member gets level 100 first, then the current admin steps down to 0. */
    private fun transfer(userId: String) {
        // The other member is raised first because, under Matrix power levels, a user dropped to 0
        // can no longer grant 100. If the second call fails, both users stay at 100 and the screen
        // stays open.
        room.updateUserPowerLevels(userId, 100, callback {
            room.updateUserPowerLevels(room.dataHandler.userId, 0, callback {
                RxBus.post(RoomManagementFinishEvent())
                finish()
            })
        })
    }

    private fun callback(onSuccess: () -> Unit) = object : SimpleApiCallback<Void>() {
        override fun onSuccess(info: Void?) = onSuccess()
        override fun onMatrixError(e: MatrixError) {
            Toast.makeText(this@RoomMembersActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val TYPE_LIST = 1
        const val TYPE_TRANSFER = 2
        const val TYPE_REMOVE = 4

        /**
         * Starts without a title, so onCreate picks one from the type.
         */
        fun start(context: Context, roomId: String, type: Int) = start(context, roomId, null, type)

        fun start(context: Context, roomId: String, title: String?, type: Int) {
            context.startActivity(Intent(context, RoomMembersActivity::class.java)
                .putExtra(EXTRA_ROOM_ID, roomId).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_TYPE, type))
        }
    }
}
