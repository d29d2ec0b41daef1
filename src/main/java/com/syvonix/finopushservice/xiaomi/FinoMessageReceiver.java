/*
 * Handles Xiaomi push callbacks: it stores the registration ID reported by a successful "register"
 * command, passes it to the chat service's third-party pusher under the name "xiaomi", and routes
 * a tapped notification to the chat room named by its content. The fields hold the latest values
 * seen across callbacks on this receiver instance. Both onCommandResult and
 * onReceiveRegisterResult set mRegId, and the message callbacks set mTopic or mAlias. Only
 * onReceiveRegisterResult calls addPusher.
 */
package com.syvonix.finopushservice.xiaomi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FinoMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "FinoMessageReceiver";

    /**
     * Set only when a register command returns result code 0, and null until then.
     */
    private String mRegId;
    /**
     * Topic of the most recent message that had one. A message with a topic leaves mAlias
     * unchanged.
     */
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // Gives month-day and 12-hour time with no AM/PM marker, in the device's default time
        // zone. A new formatter is built on each call.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    public String arrayToString(String[] params) {
        int len = params.length;
        // Starts from a single space and appends each element followed by a space, so {"a","b"}
        // gives " a b " and an empty array gives " ".
        String result = " ";
        for (int i = 0; i < len; i++) {
            result += params[i] + " ";
        }
        return result;
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
        // A topic takes priority over an alias. When both are empty, neither field changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // A non-empty content is used as the room ID. With the session ready the room opens directly;
        // otherwise the launch flow runs.
        if (!TextUtils.isEmpty(message.getContent())) {

            String roomId = message.getContent();
            if (FinoChatClient.getInstance().isSessionInitSuccess()) {
                ServiceFactory.getInstance().getChatUIManager().startRoomChatOnSessionInit(context, roomId);
            } else {
                ContextKt.gotoLaunch(context);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list gives null instead of throwing; for example, an empty
        // list gives null for both arguments.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only a register command with result code 0 updates mRegId here. Unlike
        // onReceiveRegisterResult, this path does not notify the pusher.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else {
            message.getReason();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                // Runs on each successful register result, so a repeated registration sends the ID
                // again. The outcomes are only logged.
                ServiceFactory.getInstance().getThirdPartyPusher().addPusher(context, mRegId, "xiaomi", new SimpleCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Log.d(TAG, "add pusher success");
                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.e(TAG, "add pusher error,code:" + code + " error:" + error);
                    }
                });
            }
        } else {
            message.getReason();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        // Same topic-over-alias rule as in onNotificationMessageClicked. Nothing else is done with
        // a pass-through message.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The superclass runs first. The missing permissions are then logged as one
        // space-separated string built by arrayToString.
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission"
                + arrayToString(permissions));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        }
    }
}
