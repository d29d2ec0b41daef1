/*
 * Looks the room up by its id in the current session and shows the room's display name. If the id,
 * session or room is missing, it falls back to the raw id, which may itself be null. The inviter
 * line is filled only when an inviter id is given, using that user's global display name from
 * RemarkManager.
 */
package com.syvonix.finochatmessage.core.view

import android.os.Bundle
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R

/**
 * A channel the user isn't in (ARouter /finoroom/channelIntroductionActivity, extras "roomId",
 * "inviteUserId", "isQrCode"): its name and who pointed to it.
 */
class ChannelIntroductionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_introduction)
        val roomId = intent.getStringExtra("roomId")
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val room = roomId?.let { session?.dataHandler?.getRoom(it) }
        findViewById<TextView>(R.id.channel_name).text =
            if (room != null && session != null) RoomUtils.getRoomDisplayName(this, session, room) else roomId
        intent.getStringExtra("inviteUserId")?.let {
            findViewById<TextView>(R.id.channel_inviter).text = getString(R.string.chat_channel_introduction_inviter, RemarkManager.globalDisplayName(it))
        }
    }
}
