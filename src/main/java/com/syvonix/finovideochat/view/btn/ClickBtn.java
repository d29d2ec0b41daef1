/*
 * Base for picture-and-text buttons whose icon is fixed at construction; each tap anywhere on the
 * view is forwarded to the subclass's onClick.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;

public abstract class ClickBtn extends PictureTextBtn {
    public ClickBtn(@NotNull Context context, @NotNull AttributeSet attrs, int iconRes) {
        super(context, attrs);
        ((ImageView)findViewById(R.id.pictureTextBtn_icon)).setImageResource(iconRes);
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                ClickBtn.this.onClick();
            }
        });
    }

    /**
     * Runs on each tap; subclasses read the call through getCall, which may be null, so they must
     * check it first.
     */
    public abstract void onClick();
}
