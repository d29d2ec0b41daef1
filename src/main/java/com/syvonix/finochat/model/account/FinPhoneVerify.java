/*
 * Immutable request body holding a phone number, verification code and type, which Gson writes
 * under the JSON keys phone, verifyCode and type.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class FinPhoneVerify {
    /**
     * The Java name is mobile, but the JSON key is phone.
     */
    @NotNull
    @SerializedName("phone")
    private final String mobile;
    @NotNull
    @SerializedName("verifyCode")
    private final String verifyCode;
    @NotNull
    @SerializedName("type")
    private final String type;

    @NotNull
    public final String getMobile() {
        return mobile;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    @NotNull
    public final String getVerifyCode() {
        return verifyCode;
    }

    public FinPhoneVerify(@NotNull String mobile, @NotNull String verifyCode, @NotNull String type) {
        super();
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.type = type;
    }
}
