package com.syvonix.finochat.utils

import android.view.View
import android.widget.TextView
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory

/** Whether userId belongs to another server than the signed-in user's. */
private fun isExternal(userId: String?): Boolean {
    val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: return false
    return userId != null && userId.substringAfter(':') != me.substringAfter(':')
}

/** Shows the external-user mark on this view for users of other servers, else hides it. */
@JvmName("markExternal")
fun TextView?.externalMark(userId: String?) {
    this ?: return
    val external = isExternal(userId)
    text = if (external) context.getString(R.string.sdk_common_external_remark) else ""
    visibility = if (external) View.VISIBLE else View.GONE
}

fun externalMark(view: TextView?, userId: String?) = view.externalMark(userId)

/** The mark on [view] for external users; [defView], the federated group rooms' mark, stays hidden. */
fun externalMark(view: TextView, defView: TextView, userId: String?) {
    view.externalMark(userId)
    defView.visibility = View.GONE
}
