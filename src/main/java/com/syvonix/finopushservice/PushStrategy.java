/*
 * Contract for a device push backend: register with the context and push config, and unregister
 * with the context.
 */
package com.syvonix.finopushservice;

import android.content.Context;

import com.syvonix.finochat.sdk.FinoChatOption;

import org.jetbrains.annotations.NotNull;

public interface PushStrategy {

    void onRegister(@NotNull Context context, @NotNull FinoChatOption.PushConfig pushConfig);

    void onUnRegister(@NotNull Context context);
}
