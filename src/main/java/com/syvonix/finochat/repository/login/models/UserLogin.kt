package com.syvonix.finochat.repository.login.models

/**
 * What the user signs in with: the login type ("pwd", "sms", "token", "iam_token") and the
 * fields that type needs.
 */
class UserLogin @JvmOverloads constructor(
    val loginType: String,
    val token: String? = null,
    val userId: String? = null,
    val password: String? = null,
    val mobile: String? = null,
    val verification: String? = null,
    val appType: String? = null,
    val accountType: String? = null,
    val organization: String? = null,
    val mid: String? = null
)
