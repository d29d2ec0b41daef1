/*
 * Implements every lifecycle callback as an empty method, so start, resume, pause and stop events
 * for any appId are accepted and ignored.
 */
package com.syvonix.lib.applet.defaults;

import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;

import org.jetbrains.annotations.NotNull;

public final class DefaultLifecycleCallback implements IAppletLifecycleCallback {

    @Override
    public void onStart(@NotNull String appId) {
    }

    @Override
    public void onResume(@NotNull String appId) {
    }

    @Override
    public void onPause(@NotNull String appId) {
    }

    @Override
    public void onStop(@NotNull String appId) {
    }
}
