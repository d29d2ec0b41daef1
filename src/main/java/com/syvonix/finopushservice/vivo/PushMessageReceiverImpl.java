/*
 * Handles vivo push events: it records the device's registration ID with the chat service's
 * third-party pusher under the name "vivo", and it routes a tapped notification to a chat room. A
 * click carries the room ID in its target content. Whether the room opens at once or the app's
 * launch flow runs depends on whether the FinoChat session has finished initializing. The receiver
 * keeps no state of its own between calls.
 */
package com.syvonix.finopushservice.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = PushMessageReceiverImpl.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // The skip content is only logged. Routing below uses the target content instead.
        String customContentString = msg.getSkipContent();
        String customContent = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString;
        Log.d(TAG, customContent);

        // Only a non-empty target content is used, as a room ID. If the chat session is ready, the room
        // opens directly. Otherwise the launch flow runs and the room ID is not passed on.
        if (!TextUtils.isEmpty(msg.getTragetContent())) {
            String roomId = msg.getTragetContent();
            if (FinoChatClient.getInstance().isSessionInitSuccess()) {
                ServiceFactory.getInstance().getChatUIManager().startRoomChatOnSessionInit(context, roomId);
            } else {
                ContextKt.gotoLaunch(context);
            }
        }
    }


    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        Log.d(TAG, responseString);

        // Each regId received is forwarded as it is. The asynchronous call's success and failure
        // are only logged.
        ServiceFactory.getInstance().getThirdPartyPusher().addPusher(context, regId, "vivo", new SimpleCallBack<Void>() {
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

}
