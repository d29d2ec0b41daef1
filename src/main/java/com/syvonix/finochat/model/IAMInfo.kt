/*
 * Pairs a type string with a url string; IAMRsp holds a list of these.
 */
package com.syvonix.finochat.model

data class IAMInfo(
    val type: String,
    val url: String
)
