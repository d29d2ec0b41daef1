/*
 * Carries a user id with the old and new password hash strings.
 */
package com.syvonix.finochat.model

data class ChangePasswordReq(
    val userId: String,
    val OldUserPwdHash: String,
    val NewUserPwdHash: String
)
