@file:JvmName("UserIds")

package com.syvonix.finochat.repository.matrix

import com.syvonix.finochat.services.ServiceFactory

// What a chat user id (@localpart:server) tells about its user.

/** Bots' ids have a local part starting with "bot". */
fun String.isBot(): Boolean = substringAfter("@").startsWith("bot")

val String.isBot: Boolean
    @JvmName("isBotId") get() = isBot()

/** True for the signed-in user's own id. */
fun String.isMe(): Boolean = this == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId

/** True when fcid is on the same server as myId. */
fun isSameDomain(fcid: String?, myId: String): Boolean =
    fcid != null && fcid.contains(':') && fcid.substringAfter(':') == myId.substringAfter(':')
