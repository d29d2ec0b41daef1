/*
 * Immutable registration request holding phone, user id, display name, verification code and
 * password, with each written by Gson under its snake_case annotated key.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class Register {
    @NotNull
    @SerializedName("phone")
    private final String phone;
    @NotNull
    @SerializedName("user_id")
    private final String userId;
    @NotNull
    @SerializedName("display_name")
    private final String displayName;
    @NotNull
    @SerializedName("verification_code")
    private final String verificationCode;
    @NotNull
    @SerializedName("password")
    private final String password;

    @NotNull
    public final String getDisplayName() {
        return displayName;
    }

    @NotNull
    public final String getPassword() {
        return password;
    }


    @NotNull
    public final String getPhone() {
        return phone;
    }

    @NotNull
    public final String getUserId() {
        return userId;
    }

    @NotNull
    public final String getVerificationCode() {
        return verificationCode;
    }

    /**
     * All five parameters are Strings taken by position, so swapping two arguments still compiles
     * and sends the values under the wrong keys.
     */
    public Register(
            @NotNull String phone,
            @NotNull String userId,
            @NotNull String displayName,
            @NotNull String verificationCode,
            @NotNull String password) {
        super();
        this.phone = phone;
        this.userId = userId;
        this.displayName = displayName;
        this.verificationCode = verificationCode;
        this.password = password;
    }
}
