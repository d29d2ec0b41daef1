package com.syvonix.finochat.repository.contacts

import com.syvonix.finochat.services.ServiceFactory

/** The name the app shows for a user: the remark given, else the friend's remark or name, else the id's local part. */
object RemarkManager {
    @JvmStatic
    @JvmOverloads
    fun globalDisplayName(fcid: String?, remark: String? = null): String {
        if (!remark.isNullOrBlank()) {
            return remark
        }
        val friend = fcid?.let { ContactsCache.get(it) }
        return friend?.remark?.takeIf { it.isNotBlank() } ?: friend?.name?.takeIf { it.isNotBlank() }
            ?: fcid?.let { ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getUser(it)?.displayname }
            ?: fcid.orEmpty().substringAfter("@").substringBefore(":")
    }
}
