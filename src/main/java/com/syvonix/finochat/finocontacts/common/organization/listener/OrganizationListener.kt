package com.syvonix.finochat.finocontacts.common.organization.listener

/** An organisation page hearing its list: picks changed, index letters made. */
interface OrganizationListener {
    fun onSelectionChanged()

    fun onSidebarLettersChanged(list: ArrayList<String>)

    fun resetSelectAll()
}
