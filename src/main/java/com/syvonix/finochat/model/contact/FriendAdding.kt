package com.syvonix.finochat.model.contact

/** A person found by a contacts search. */
data class FriendAdding(val fcid: String, val name: String)
