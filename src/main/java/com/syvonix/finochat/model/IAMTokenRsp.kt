/*
 * Holds access, refresh and id token strings, their expiry durations, and scope; only refreshTime
 * can be reassigned.
 */
package com.syvonix.finochat.model

data class IAMTokenRsp(
    val access_token: String,
    val expires_in: Long,
    val refresh_expires_in: Long,
    val refresh_token: String,
    val token_type: String,
    val id_token: String,
    val session_state: String,
    val scope: String,
    var refreshTime: Long
)
