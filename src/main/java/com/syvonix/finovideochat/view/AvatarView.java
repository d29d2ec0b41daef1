/*
 * Image view that shows a user's avatar: setAvatarView hands a user ID to the shared user-avatar
 * loader, which loads the picture by that ID into this view.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.IMXCall;

/**
 * 描述：用来显示用户头像，使用{@link #setAvatarView(String)}按用户ID加载
 */
public final class AvatarView extends AppCompatImageView {
    private IMXCall call;

    public AvatarView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void init(@Nullable IMXCall call) {
        this.call = call;
    }

    public final void setAvatarView(@Nullable String userId) {
        // A null ID leaves the current image as it is and starts no load.
        if (null != userId) {
            ImageLoaders.userAvatarLoader().loadByUserId(getContext(), userId, this);
        }
    }
}
