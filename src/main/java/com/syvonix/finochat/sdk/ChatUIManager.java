package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.finochat.conversation.SearchActivity;

/**
 * Opens the SDK's own screens.
 */
public class ChatUIManager {

    /** Opens the search over the signed-in user's rooms and their messages. */
    public void startSearch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }
}
