/*
 * Call-control button that answers the call it was given: ClickBtn sets the answer icon and sends
 * taps to onClick, and this class adds the label.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.matrix.androidsdk.call.IMXCall;

public final class AnswerBtn extends ClickBtn {
    public AnswerBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs, R.drawable.v_voice_ico_answer_normal);
        ((TextView)findViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_answer);
    }

    @Override
    public void onClick() {
        IMXCall call = getCall();
        if(call != null) {
            call.answer();
        }
        // Disabled even when no call is set, so a later tap cannot answer again.
        setClickable(false);
    }
}
