/*
 * Groups the poster texts, payload and QR code value into one immutable value, where only
 * companyName may be null.
 */
package com.syvonix.finocustomerservice.model

data class PosterTemplate(
    val avatar: String,
    val name: String,
    val roleName: String,
    val department: String,
    val text: String,
    val payload: Payload,
    val tips: String,
    val qrCode: String,
    val appletName: String,
    val companyName: String?,
)
