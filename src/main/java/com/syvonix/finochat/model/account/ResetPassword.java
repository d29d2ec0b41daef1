/*
 * Immutable request pairing a verification code with a new password, serialized as
 * verification_code and new_password; it has no getters.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class ResetPassword {
    @SerializedName("verification_code")
    private final String verificationCode;
    @SerializedName("new_password")
    private final String newPassword;

    public ResetPassword(@NotNull String verificationCode, @NotNull String newPassword) {
        super();
        this.verificationCode = verificationCode;
        this.newPassword = newPassword;
    }
}
