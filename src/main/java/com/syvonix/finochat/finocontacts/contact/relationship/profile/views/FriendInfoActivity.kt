package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.repository.DbService

/**
 * A person's profile: avatar, name (the remark for a friend, unless the caller wants the name
 * first), and "send message" for a friend or "add friend" for anyone else.
 */
class FriendInfoActivity : BaseInfoActivity() {
    private lateinit var sendButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_person_info)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        sendButton = findViewById(R.id.send_message)
        loadAvatar()
        val nameView = findViewById<TextView>(R.id.name)
        val friend = DbService.daoSession.friendDao.load(userId)
        if (friend != null && !intent.getBooleanExtra("PEOPLE_NAME_FIRST", false)) {
            setRemarkDisplayName(nameView)
        } else {
            nameView.text = peopleName
        }
        remark = friend?.remark ?: ""
        findViewById<TextView>(R.id.user_id).text = userId
        if (friend != null) {
            offerDirectRoom(friend.roomId ?: intent.getStringExtra("roomId"))
        } else {
            onInvitingChanged(true)
            sendButton.setOnClickListener { sendFriendInvitation() }
        }
    }

    /** true: an invitation can be sent (again); false: it has been sent. */
    override fun onInvitingChanged(isInviting: Boolean) {
        sendButton.isEnabled = isInviting
        sendButton.setText(if (isInviting) R.string.finocontacts_add_friend else R.string.finocontacts_invited)
    }
}
