/*
 * HMS message service that reports push tokens to the server and logs what it receives. Tokens
 * arrive from two paths: the explicit fetch in HuaweiRegisterOnSubscribe and the onNewToken
 * callback. Both go through refreshedTokenToServer, which registers the token with the third-party
 * pusher under the type "huawei". Received messages, sent message ids and send errors are only
 * logged; no notification is built and the payload is not otherwise used.
 */
package com.syvonix.finopushservice.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.util.Arrays;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

public class MyPushService extends HmsMessageService {
    private static final String TAG = "MyPushService";

    private static final String CODELABS_ACTION = "com.huawei.codelabpush.action";

    /**
     * @param context 上下文。
     * @param token   服务端返回值。
     */
    public static void refreshedTokenToServer(Context context, String token) {
        // Static so both the subscribe path and onNewToken can call it. It does not check the
        // token itself; both shown callers skip null or empty tokens first. A failed add is logged
        // and not retried.
        Log.i(TAG, "sending token to server. token:" + token);
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        //noinspection ConstantConditions
        serviceFactory.getThirdPartyPusher().addPusher(context, token, "huawei", new SimpleCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "add pusher success");
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "add pusher error,code:" + code + " error:" + error);
            }
        });
    }

    /**
     * @param message RemoteMessage 华为推送消息对象。
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived is called");
        // A null message is logged as an error and ignored.
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        // All message metadata goes into a single log entry, with fields separated by newlines.
        Log.i(TAG, "getCollapseKey: " + message.getCollapseKey() + "\n getData: " + message.getData() + "\n getFrom: "
                + message.getFrom() + "\n getTo: " + message.getTo() + "\n getMessageId: " + message.getMessageId() + "\n getOriginalUrgency: "
                + message.getOriginalUrgency() + "\n getUrgency: " + message.getUrgency() + "\n getSendTime: " + message.getSendTime() + "\n getMessageType: "
                + message.getMessageType() + "\n getTtl: " + message.getTtl());

        // The notification part is logged only when present; a message without one stops after the
        // metadata line.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            Log.i(TAG, "\n getImageUrl: " + notification.getImageUrl() + "\n getTitle: " + notification.getTitle()
                    + "\n getTitleLocalizationKey: " + notification.getTitleLocalizationKey() + "\n getTitleLocalizationArgs: "
                    + Arrays.toString(notification.getTitleLocalizationArgs()) + "\n getBody: " + notification.getBody() + "\n getBodyLocalizationKey: "
                    + notification.getBodyLocalizationKey() + "\n getBodyLocalizationArgs: " + Arrays.toString(notification.getBodyLocalizationArgs()) + "\n getIcon: "
                    + notification.getIcon() + "\n getSound: " + notification.getSound() + "\n getTag: " + notification.getTag()
                    + "\n getColor: " + notification.getColor() + "\n getClickAction: " + notification.getClickAction() + "\n getChannelId: "
                    + notification.getChannelId() + "\n getLink: " + notification.getLink() + "\n getNotifyId: " + notification.getNotifyId());
        }
    }

    /**
     * @param msgId 消息ID。
     */
    @Override
    public void onMessageSent(String msgId) {
        // Only logs the id; no delivery state is tracked.
        Log.i(TAG, "onMessageSent called, Message id:" + msgId);
    }

    /**
     * @param token token。
     */
    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "received refresh token:" + token);

        // 判断token是否为空。
        if (!TextUtils.isEmpty(token)) {
            // The service itself serves as the Context for the pusher call.
            refreshedTokenToServer(this, token);
        }
    }

    @Override public void onSendError(String msgId, Exception e) {
        // Reads the error code through the SendException type and logs it with the exception
        // message.
        Log.i(TAG,
                "onSendError called, message id:" + msgId + ", ErrCode:" + ((SendException) e).getErrorCode() + ", description:" + e.getMessage());
    }
}
