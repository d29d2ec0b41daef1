package com.syvonix.finochat.repository.contacts

import com.syvonix.finochat.services.ServiceFactory

/** The names users are shown under: the remark given to them, else their own display name. */
object RemarkManager {
    @JvmStatic
    @JvmOverloads
    fun globalDisplayName(userId: String?, remark: String? = null): String {
        if (!remark.isNullOrBlank()) return remark
        if (userId == null) return ""
        val user = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getUser(userId)
        return user?.displayname ?: userId
    }
}
