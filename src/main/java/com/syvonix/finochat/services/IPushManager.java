package com.syvonix.finochat.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The vendor push channel of this device, found through the router (/finopush/pushManager).
 */
public interface IPushManager extends IProvider {
    /** Registers the channel the device's ROM and the push config pick, if any. */
    void initPushService(Context context);

    /** Unregisters that channel and removes the pusher from the chat server. */
    void unregisterPushService(Context context);
}
