/*
 * Immutable request carrying old and new passwords, serialized under the camelCase keys
 * oldPassword and newPassword.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class UpdatePassword {
    @SerializedName("oldPassword")
    private final String oldPassword;
    @SerializedName("newPassword")
    private final String newPassword;

    public UpdatePassword(@NotNull String oldPassword, @NotNull String newPassword) {
        super();
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
