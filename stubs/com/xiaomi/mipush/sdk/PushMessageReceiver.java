/* Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves): the members this app calls. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's side of the push service: the service's broadcasts (action
 * com.xiaomi.mipush.RECEIVE_MESSAGE, extra "message_type", and "key_message" or "key_command")
 * become calls of the methods below.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String TYPE_REGISTER_RESULT = "register_result";
    public static final String TYPE_COMMAND_RESULT = "command_result";
    public static final String TYPE_CLICKED = "notification_clicked";
    public static final String TYPE_ARRIVED = "notification_arrived";
    public static final String TYPE_PASS_THROUGH = "pass_through";

    /**
     * The broadcast goes out at once from the app's own process, aimed at the app's package, while
     * in the library the push service sends it.
     */
    static void deliver(Context context, String type, MiPushMessage message, MiPushCommandMessage command) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("message_type", type).putExtra("key_message", message).putExtra("key_command", command));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        if (TYPE_REGISTER_RESULT.equals(type)) {
            onReceiveRegisterResult(context, command);
            onCommandResult(context, command);
        } else if (TYPE_COMMAND_RESULT.equals(type)) {
            onCommandResult(context, command);
        } else if (TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if (TYPE_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * This receiver's onReceive never calls it, while the SDK calls it when permissions it needs
     * are missing.
     */
    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
