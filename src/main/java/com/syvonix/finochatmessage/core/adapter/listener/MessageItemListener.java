/*
 * Callbacks for what a user does on the message list: clicks, double clicks and long presses on a
 * row, its content or its avatar, plus actions on a message, read receipts, selection changes and
 * the voice's play mode. The row callbacks receive the MessageRow, and the long presses also
 * receive the touch point. RoomActivity implements every one of them.
 */
package com.syvonix.finochatmessage.core.adapter.listener;

import android.graphics.PointF;
import android.view.View;

import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;
import com.syvonix.finochatmessage.core.adapter.MessageAdapter;

import org.matrix.androidsdk.adapters.MessageRow;
import org.matrix.androidsdk.rest.model.Event;
import org.matrix.androidsdk.rest.model.RoomMember;
import org.matrix.androidsdk.rest.model.message.Message;

import java.util.List;

/** What the room screen does with the taps on message rows. */
public interface MessageItemListener {
    void onAvatarClick(View view, RoomMember member, Message.ProxyFor proxyFor);

    /**
     * The Boolean reports whether the press was consumed; RoomActivity returns false here and true
     * after showing its menu on either long press.
     */
    boolean onAvatarLongClick(View view, RoomMember member);

    void onItemClick(MessageAdapter adapter, CommonInfoViewHolder holder, View view, MessageRow row, int position);

    void onMessageClick(MessageAdapter adapter, CommonInfoViewHolder holder, View view, MessageRow row, int position);

    void onContentDoubleClick(View view, MessageRow row);

    void onMessageDoubleClick(View view, MessageRow row);

    boolean onContentLongClick(MessageAdapter adapter, View view, PointF point, MessageRow row, int position);

    boolean onMessageLongClick(MessageAdapter adapter, View view, PointF point, MessageRow row, int position);

    /**
     * actionId is a view id; RoomActivity acts only on R.id.resend_message.
     */
    void onMessageAction(MessageAdapter adapter, Event event, String text, int actionId, int position);

    void onReadReceiptClick(String userId, String roomId, String eventId, String sender);

    void onSelectionChanged(List<MessageRow> rows);

    void onHandsetModeChanged(boolean isHandset);

    void onPlayModeChanged(boolean isHandsetMode, boolean affectDisplay);
}
