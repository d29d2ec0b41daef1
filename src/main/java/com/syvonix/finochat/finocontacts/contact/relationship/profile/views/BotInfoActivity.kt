/*
 * Shows a bot's profile on the shared person-info layout, and picks its button by whether the
 * local friend table holds the bot's id.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.repository.DbService

/**
 * A bot's profile: avatar, name, and "send message" to its direct room when the bot is among the
 * user's bots, "add" when it isn't yet.
 */
class BotInfoActivity : BaseInfoActivity() {
    private lateinit var sendButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_person_info)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        sendButton = findViewById(R.id.send_message)
        loadAvatar()
        findViewById<TextView>(R.id.name).text = peopleName
        // The id line shows the botAppId extra when the caller passes one, otherwise the user id.
        findViewById<TextView>(R.id.user_id).text = intent.getStringExtra("botAppId") ?: userId
        val bot = DbService.daoSession.friendDao.load(userId)
        // A stored record means the bot is already added, so the button leads to its room;
        // otherwise the button starts enabled as an add button.
        if (bot != null) {
            offerDirectRoom(bot.roomId)
        } else {
            onInvitingChanged(true)
            sendButton.setOnClickListener { sendFriendInvitation() }
        }
    }

    override fun onInvitingChanged(isInviting: Boolean) {
        sendButton.isEnabled = isInviting
        sendButton.setText(if (isInviting) R.string.finocontacts_add_friend else R.string.finocontacts_invited)
    }
}
