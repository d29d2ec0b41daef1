/*
 * Immutable pair of a phone number and its verification code, serialized by Gson as phone and
 * verification_code.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class PhoneVerify {

    /**
     * The field is named mobile, but the JSON key is phone.
     */
    @NotNull
    @SerializedName("phone")
    private final String mobile;
    @NotNull
    @SerializedName("verification_code")
    private final String verification;

    @NotNull
    public final String getMobile() {
        return mobile;
    }

    @NotNull
    public final String getVerification() {
        return verification;
    }

    public PhoneVerify(@NotNull String mobile, @NotNull String verification) {
        super();
        this.mobile = mobile;
        this.verification = verification;
    }
}
