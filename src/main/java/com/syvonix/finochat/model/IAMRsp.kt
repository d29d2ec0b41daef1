/*
 * Wraps a list of IAMInfo entries under flows, which the type allows to be empty.
 */
package com.syvonix.finochat.model

data class IAMRsp(val flows: List<IAMInfo>)
