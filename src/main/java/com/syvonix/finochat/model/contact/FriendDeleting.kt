package com.syvonix.finochat.model.contact

/** Asks the contacts API to end the friendship with userId. */
data class FriendDeleting(val userId: String)
