package com.syvonix.finochat.finocontacts.contact.organization.callback

/** A screen with a stack of pages under a breadcrumb. */
interface NavigationStackCallback {
    /** Pops the pages above crumb endCount of the top crumbs. */
    fun popFragments(endCount: Int, top: Int)
}
