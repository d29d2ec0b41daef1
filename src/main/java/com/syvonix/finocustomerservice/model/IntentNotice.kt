/*
 * Immutable record of an integer intention, its redirect setting and retail identity.
 */
package com.syvonix.finocustomerservice.model

data class IntentNotice(
    val intention: Int,
    val redirectSetting: RedirectSetting,
    val retailId: String,
    val retailName: String
)
