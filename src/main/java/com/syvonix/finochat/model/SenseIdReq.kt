/*
 * Wraps a single query string value in an immutable data class.
 */
package com.syvonix.finochat.model

data class SenseIdReq(
    val queryString: String
)
