/*
 * Base layout holding an icon and a label. It is inflated into itself during construction, so
 * subclasses can find both views as soon as super returns. It also keeps the nullable call that
 * subclasses act on.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;

public abstract class PictureTextBtn extends RelativeLayout {
    private IMXCall call;

    public PictureTextBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.inflateView();
    }

    private void inflateView() {
        RelativeLayout.inflate(this.getContext(), R.layout.layout_picture_text_btn, this);
    }

    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }

    /**
     * init and setCall both just replace the stored call. Passing null makes subclass taps do
     * nothing.
     */
    public final void init(@Nullable IMXCall call) {
        this.call = call;
    }

    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }

}
