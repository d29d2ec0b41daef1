package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import com.syvonix.finochat.conversation.SearchActivity;

/**
 * Opens the SDK's own screens.
 */
public class ChatUIManager {

    /** Opens the search over the signed-in user's rooms and their messages. */
    public void startSearch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    /** Opens the room with this id (from a notification tap, say), in a new task if need be. */
    public void startRoomChatOnSessionInit(Context context, String roomId) {
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(context);
    }
}
