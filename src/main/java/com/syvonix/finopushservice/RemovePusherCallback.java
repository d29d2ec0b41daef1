/*
 * Callback for the pusher removal in PushManager.unregisterPushService. It logs success, or the
 * error code and message, under the PushManager tag and takes no other action.
 */
package com.syvonix.finopushservice;

import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.utils.Log;

import org.jetbrains.annotations.Nullable;

public final class RemovePusherCallback extends SimpleCallBack<Void> {
    RemovePusherCallback() {
    }

    @Override
    public void onError(int code, @Nullable String error) {
        Log.e("PushManager", "remove pusher error,code:" + code + ",error:" + error);
    }

    @Override
    public void onSuccess(@Nullable Void aVoid) {
        Log.d("PushManager", "remove pusher success");
    }
}
