/*
 * The SDK reaches this service through ServiceFactory.getCallsManager. SessionManager registers
 * each added session here and unregisters each one before clearing it.
 */
package com.syvonix.finochat.services;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.repository.widgets.Widget;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.data.Room;

import java.util.Map;

/**
 * The calls module's service, found through the router: one-to-one calls of the sessions and the
 * rooms' group calls.
 */
public interface ICallsManager extends IProvider {
    /**
     * Called by SessionManager.addSession after the session's credentials are stored and the
     * session is listed.
     */
    void addSession(MXSession session);

    /**
     * Called by SessionManager.removeSessions for each session, before that session clears its
     * data.
     */
    void removeSession(MXSession session);

    IMXCall getActiveSingleCall();

    boolean hasActiveCall();

    boolean isFloatingWindowShowing();

    Intent getSingleCallIntent(Context context, String matrixId, String callId);

    void joinJitsiCall(Widget widget);

    void onJitsiCallUpdate(Widget widget);

    void hangUpSingleCall(String reason);

    void hangUpJitSiCall(String widgetSessionId, String domain);

    void onCreateWidget(MXSession session, Room room, String widgetId, Map<String, Object> params);

    void checkDeadSingleCalls();

    void onRoomOwnerKickMember(String roomId, String userId);

    void onPreparingToLeaveRoom(String roomId);
}
