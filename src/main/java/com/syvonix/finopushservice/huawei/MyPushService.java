package com.syvonix.finopushservice.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.util.Arrays;

import l.j.e.g.a;
import l.j.e.g.c;
import l.j.e.g.d;

/**
 * Receives tokens and messages from Huawei push; messages are only logged, and tokens are
 * forwarded to the chat server.
 */
public class MyPushService extends a {
    private static final String TAG = "MyPushService";

    private static final String CODELABS_ACTION = "com.huawei.codelabpush.action";

    /**
     * @param context 上下文。
     * @param token   服务端返回值。
     */
    public static void refreshedTokenToServer(Context context, String token) {
        Log.i(TAG, "sending token to server. token:" + token);
        // Registers the token under pusher type "huawei". Both the register flow and onNewToken
        // call this. The outcome is only logged, so a failed add is not retried.
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        //noinspection ConstantConditions
        serviceFactory.getThirdPartyPusher().addPusher(context, token, "huawei", new SimpleCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "add pusher success");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "add pusher error,code:" + i + " error:" + s);
            }
        });
    }

    /**
     * @param message RemoteMessage 华为推送消息对象。
     */
    @Override
    public void onMessageReceived(c message) {
        Log.i(TAG, "onMessageReceived is called");
        // A null message is logged and dropped.
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        Log.i(TAG, "getCollapseKey: " + message.a() + "\n getData: " + message.b() + "\n getFrom: "
                + message.c() + "\n getTo: " + message.i() + "\n getMessageId: " + message.d() + "\n getOriginalUrgency: "
                + message.g() + "\n getUrgency: " + message.k() + "\n getSendTime: " + message.h() + "\n getMessageType: "
                + message.e() + "\n getTtl: " + message.j());

        // The notification part may be absent, in which case only the message fields above are
        // logged.
        c.b notification = message.f();
        if (notification != null) {
            Log.i(TAG, "\n getImageUrl: " + notification.h() + "\n getTitle: " + notification.m()
                    + "\n getTitleLocalizationKey: " + notification.o() + "\n getTitleLocalizationArgs: "
                    + Arrays.toString(notification.n()) + "\n getBody: " + notification.a() + "\n getBodyLocalizationKey: "
                    + notification.c() + "\n getBodyLocalizationArgs: " + Arrays.toString(notification.b()) + "\n getIcon: "
                    + notification.g() + "\n getSound: " + notification.k() + "\n getTag: " + notification.l()
                    + "\n getColor: " + notification.f() + "\n getClickAction: " + notification.e() + "\n getChannelId: "
                    + notification.d() + "\n getLink: " + notification.i() + "\n getNotifyId: " + notification.j());
        }
    }

    /**
     * @param s 消息ID。
     */
    @Override
    public void onMessageSent(String s) {
        Log.i(TAG, "onMessageSent called, Message id:" + s);
    }

    /**
     * @param s token。
     */
    @Override
    public void onNewToken(String s) {
        Log.i(TAG, "received refresh token:" + s);

        // 判断s是否为空。
        if (!TextUtils.isEmpty(s)) {
            // The service itself serves as the Context for the upload.
            refreshedTokenToServer(this, s);
        }
    }

    @Override public void onSendError(String s, Exception e) {
        Log.i(TAG,
                "onSendError called, message id:" + s + ", ErrCode:" + ((d) e).a() + ", description:" + e.getMessage());
    }
}
