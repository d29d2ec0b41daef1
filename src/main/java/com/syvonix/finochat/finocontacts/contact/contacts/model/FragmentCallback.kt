package com.syvonix.finochat.finocontacts.contact.contacts.model

/** A page whose rows its host can ask to redraw. */
interface FragmentCallback {
    fun onRefresh()
}
