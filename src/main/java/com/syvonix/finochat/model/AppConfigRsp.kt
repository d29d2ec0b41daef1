/*
 * Holds an AppConfig together with its config type string and integer version.
 */
package com.syvonix.finochat.model

import com.syvonix.finochat.sdk.AppConfig

data class AppConfigRsp(
    val appConfigType: String,
    val version: Int,
    val info: AppConfig
)
