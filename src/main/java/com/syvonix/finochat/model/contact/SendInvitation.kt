package com.syvonix.finochat.model.contact

/** A friend invitation from one user to another, with the sender's name. */
data class SendInvitation(val fromUserId: String, val toUserId: String, val accessToken: String, val name: String)
