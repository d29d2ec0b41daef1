/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.util;

import android.os.Handler;
import android.os.Looper;

import org.matrix.androidsdk.homeserver.HomeServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's push rules on the chat server: which rooms notify every message, which only mentions. */
public class BingRulesManager {
    public enum RoomNotificationState { ALL_MESSAGES_NOISY, ALL_MESSAGES, MENTIONS_ONLY, MUTE }

    public interface onBingRulesUpdateListener {
        void onBingRulesUpdate();
    }

    public interface onBingRuleUpdateListener {
        void onBingRuleUpdateSuccess();

        void onBingRuleUpdateFailure(String errorMessage);
    }

    private final String userId;
    private final List<onBingRulesUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public BingRulesManager(String userId) {
        this.userId = userId;
    }

    public boolean isRoomNotificationsDisabled(String roomId) {
        return HomeServer.get().isMentionsOnly(userId, roomId);
    }

    /** Sets the room's rule on the server; the listener and the rules' listeners hear it on the main thread. */
    public void updateRoomNotificationState(String roomId, RoomNotificationState state, onBingRuleUpdateListener listener) {
        HomeServer.get().setMentionsOnly(userId, roomId, state == RoomNotificationState.MENTIONS_ONLY || state == RoomNotificationState.MUTE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onBingRuleUpdateSuccess();
            }
            for (onBingRulesUpdateListener l : listeners) {
                l.onBingRulesUpdate();
            }
        });
    }

    public void addBingRulesUpdateListener(onBingRulesUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeBingRulesUpdateListener(onBingRulesUpdateListener listener) {
        listeners.remove(listener);
    }
}
