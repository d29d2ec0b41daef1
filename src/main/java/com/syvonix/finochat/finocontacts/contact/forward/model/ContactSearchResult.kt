package com.syvonix.finochat.finocontacts.contact.forward.model

/** A person found by the forward search: matchedString is the part of the name that matched. */
class ContactSearchResult(
    val userId: String,
    val name: String,
    val matchedString: String?,
    val tags: ArrayList<String>?,
    private val friends: Boolean
) {
    fun isFriends() = friends
}
