/*
 * Holds the same three string fields as CommonRsp: errcode, error and service.
 */
package com.syvonix.finochat.model

data class ErrorRsp(
    val errcode: String,
    val error: String,
    val service: String
)
