@file:JvmName("ExternalMark")

package com.syvonix.finochat.utils

import android.view.View
import android.widget.TextView
import com.syvonix.finochat.repository.matrix.isSameDomain
import com.syvonix.finochat.services.ServiceFactory

/** Shows the "external" mark when userId is on another server than the signed-in user. */
fun TextView.externalMark(userId: String?) {
    val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
    visibility = if (userId != null && me != null && !isSameDomain(userId, me)) View.VISIBLE else View.GONE
}

/** The same, with the default mark hidden. */
fun externalMark(external: TextView, externalDef: TextView, userId: String?) {
    externalDef.visibility = View.GONE
    external.externalMark(userId)
}
