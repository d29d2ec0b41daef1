/* Stand-in for the vivo push SDK (a vendor AAR no registry serves): the members this app calls. */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * The app's side of the push service: its broadcasts (action com.vivo.pushclient.action.RECEIVE,
 * extra "command": "regid" with "regid", or "clicked" with "message") become calls of the methods
 * below.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if ("regid".equals(command)) {
            onReceiveRegId(context, intent.getStringExtra("regid"));
        } else if ("clicked".equals(command)) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra("message"));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
