/*
 * Gives conversation lists a RecyclerView adapter base whose row holders all extend
 * BaseSummaryViewHolder. It also declares the callback through which rows hand room actions back
 * to the screen hosting the list: a popup menu, or accepting or rejecting an invitation.
 */
package com.syvonix.finochat.conversation.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.conversation.summary.BaseSummaryViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.data.Room;
import org.matrix.androidsdk.data.RoomSummary;

public abstract class BaseConversationAdapter<VH extends BaseSummaryViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Implemented by the host screen. ConversationAdapter forwards popup requests to it only once
     * one has been set.
     */
    public interface ConversationActionCallback {
        void displayPopupMenu(@NotNull Room room,
                              @NotNull RoomSummary summary,
                              @NotNull View anchorView,
                              boolean isFavourite);
        /**
         * Invitation replies pass the session together with room details that may be null, so
         * implementations must handle a missing id, name or direct flag.
         */
        void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId,
                                @Nullable String roomName,
                                @Nullable Boolean isDirect);
        void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId,
                                @Nullable String roomName,
                                @Nullable Boolean isDirect);
    }
}
