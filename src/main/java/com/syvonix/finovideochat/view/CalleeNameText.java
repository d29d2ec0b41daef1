/*
 * Text view that shows who is on the other side of a call: init stores the call and sets the text
 * from getCalleeName. In a room with exactly two joined members it shows the other member's name
 * from the room state; otherwise it shows the room display name from RoomUtils. With no call,
 * session or room, the text is set to null.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvonix.finochat.repository.matrix.RoomUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;
import org.matrix.androidsdk.data.RoomState;
import org.matrix.androidsdk.rest.model.RoomMember;

/**
 * 描述：用来显示通话对象名称，当call无效时不显示
 */
public final class CalleeNameText extends AppCompatTextView {
    private IMXCall call;

    public CalleeNameText(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private final String getCalleeName(Context context) {
        String calleeName = null;

        // sanity check
        if (null != this.call) {
            if ((null != this.call) && (null != this.call.getSession()) && (null != this.call.getRoom())) {
                Collection roomMembers = this.call.getRoom().getJoinedMembers();

                // if the room has only two members, use the other member's name.
                if (2 == roomMembers.size()) {
                    ArrayList roomMembersList = new ArrayList(roomMembers);
                    RoomState roomStates;
                    // Compares the first member with the session's own user ID: if they match, the
                    // callee is the second entry, otherwise the first. Example: members [me, bob]
                    // give bob's name, and [bob, me] also give bob's.
                    if (TextUtils.equals(((RoomMember) roomMembersList.get(0)).getUserId(), this.call.getSession().getMyUserId())) {
                        roomStates = this.call.getRoom().getState();
                        Object roomMember = roomMembersList.get(1);

                        calleeName = roomStates.getMemberName(((RoomMember) roomMember).getUserId());
                    } else {
                        roomStates = this.call.getRoom().getState();
                        Object roomMember = roomMembersList.get(0);

                        calleeName = roomStates.getMemberName(((RoomMember) roomMember).getUserId());
                    }
                } else {
                    // Any member count other than two, such as a group call, uses the room's
                    // display name.
                    calleeName = RoomUtils.getRoomDisplayName(context, this.call.getSession(), this.call.getRoom());
                }
            }
        }
        return calleeName;
    }

    public final void init(@Nullable IMXCall call) {
        this.call = call;
        Context context = this.getContext();

        this.setText(getCalleeName(context));
    }

}
