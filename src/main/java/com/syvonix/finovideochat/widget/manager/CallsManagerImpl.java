/*
 * Implements the ICallsManager service interface by forwarding each call to the CallsManager
 * singleton, or to CallFloatingManager for the floating-window check. The class keeps no state of
 * its own, so any caller holding this implementation acts on the same singletons. init and
 * onCreateWidget have empty bodies, so any setup or widget creation must happen elsewhere. Session
 * registration, single-call queries, Jitsi join, update and hang-up, dead-call checks, and room
 * kick and leave events are all passed straight through with unchanged arguments.
 */
package com.syvonix.finovideochat.widget.manager;

import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.services.ICallsManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.data.Room;

public final class CallsManagerImpl implements ICallsManager {
    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void addSession(@NotNull MXSession session) {
        CallsManager.INSTANCE.addSession(session);
    }

    @Override
    public void removeSession(@NotNull MXSession session) {
        CallsManager.INSTANCE.removeSession(session);
    }

    @Override
    @Nullable
    public IMXCall getActiveSingleCall() {
        return CallsManager.INSTANCE.getActiveSingleCall();
    }

    @Override
    public boolean hasActiveCall() {
        return CallsManager.INSTANCE.hasActiveCall();
    }

    @Override
    public boolean isFloatingWindowShowing() {
        // Answered by CallFloatingManager rather than CallsManager, since the floating call window
        // is tracked separately.
        return CallFloatingManager.INSTANCE.isShowing();
    }

    @Override
    @NotNull
    public Intent getSingleCallIntent(@NotNull Context context, @NotNull String matrixId, @NotNull String callId) {
        return CallsManager.INSTANCE.getSingleCallIntent(context, matrixId, callId);
    }

    @Override
    public void joinJitsiCall(@NotNull Widget widget) {
        CallsManager.INSTANCE.handleJoinJitsiCall(widget);
    }

    @Override
    public void onJitsiCallUpdate(@NotNull Widget widget) {
        CallsManager.INSTANCE.handleJitsiCallUpdate(widget);
    }

    @Override
    public void hangUpSingleCall(@NotNull String reason) {
        CallsManager.INSTANCE.onHangUpSingleCall(reason);
    }

    @Override
    public void hangUpJitSiCall(@Nullable String widgetSessionId, @Nullable String domain) {
        // Both arguments are nullable here and are forwarded as they are, so CallsManager must
        // accept missing values.
        CallsManager.INSTANCE.onHangUpJitSiCall(widgetSessionId, domain);
    }

    @Override
    public void onCreateWidget(@NotNull MXSession session, @NotNull Room room, @NotNull String widgetId,
            @NotNull Map<String, Object> params) {
    }

    @Override
    public void checkDeadSingleCalls() {
        CallsManager.INSTANCE.checkDeadSingleCalls();
    }

    @Override
    public void onRoomOwnerKickMember(@Nullable String roomId, @Nullable String userId) {
        // The nullable room and user IDs pass through unchecked.
        CallsManager.INSTANCE.onRoomOwnerKickMember(roomId, userId);
    }

    @Override
    public void onPreparingToLeaveRoom(@Nullable String roomId) {
        CallsManager.INSTANCE.onPreparingToLeaveRoom(roomId);
    }
}
