package com.syvonix.finochat.services

/** The kinds of app the SDK serves, as FinoChatOption.appType names them. */
enum class AppType(val value: String) { STAFF("staff"), RETAIL("retail") }
