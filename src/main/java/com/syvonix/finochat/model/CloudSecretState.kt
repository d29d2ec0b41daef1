/*
 * Wraps a single string value, open, in an immutable data class.
 */
package com.syvonix.finochat.model

data class CloudSecretState(
    val open: String
)
