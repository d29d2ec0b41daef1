package com.syvonix.finochat.finocontacts.contact.contacts.model

import androidx.fragment.app.Fragment

/** A screen that lists contacts to pick from: how it picks, what is picked, and its page stack. */
interface ContactsCallback {
    /** 0 browse, 1 pick one, 2 pick several. */
    fun selectStatus(): Int

    fun candidatesList(): List<String>

    /** Already members: never pickable. */
    fun membersJoined(): List<String>

    fun onClicked(userId: String, userName: String)

    fun onRemoved(userId: String)

    fun pushFragment(fragment: Fragment)

    fun isStrangerSelectable(): Boolean

    fun isMeSelectable(): Boolean
}
