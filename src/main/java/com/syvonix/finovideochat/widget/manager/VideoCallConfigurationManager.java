/*
 * Holds the video call's root view, full-screen and picture-in-picture video views, and one video
 * layout configuration in static fields shared across the process. The layout configuration is
 * built once at class load from the system display size and orientation. The INSTANCE singleton's
 * getters and setters read and write those same static fields, so a value set through INSTANCE is
 * seen by code that uses the public fields directly, and the reverse.
 */
package com.syvonix.finovideochat.widget.manager;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.call.VideoLayoutConfiguration;

/**
 *  描述 管理视频通话的视图与布局配置
 * @Class VideoCallConfigurationManager
 */
@SuppressLint("StaticFieldLeak")
public final class VideoCallConfigurationManager {
    /**
     * The public fields are static, so this instance only gives object-style access to shared
     * state.
     */
    public static final VideoCallConfigurationManager INSTANCE = new VideoCallConfigurationManager();

    /**  根视图  */
    @Nullable
    public static RelativeLayout mCallView;
    /**  全屏视频视图  */
    @Nullable
    public static View mFullScreenRTCView;
    /**  小窗视频视图  */
    @Nullable
    public static View mPipRTCView;
    /**  视频布局配置  */
    public static VideoLayoutConfiguration videoLayoutConfiguration;
    /** 本地用户视频在全局界面的百分比 */
    private static final int PERCENT_LOCAL_USER_VIDEO_SIZE = 25;

    /**  视频布局配置初始化配置  */
    static {
        // The system Resources are used because no Context exists during static initialization,
        // and these values are read only once.
        DisplayMetrics displayInfo = Resources.getSystem().getDisplayMetrics();
        int videoRenderHeight = displayInfo.heightPixels;
        int videoRenderWidth = displayInfo.widthPixels;
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        boolean isPortrait = Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Built from 0, 0, the 25 percent constant twice, then the screen width and height in
        // pixels taken above.
        videoLayoutConfiguration = new VideoLayoutConfiguration(
                0,
                0,
                PERCENT_LOCAL_USER_VIDEO_SIZE,
                PERCENT_LOCAL_USER_VIDEO_SIZE,
                videoRenderWidth,
                videoRenderHeight);
        // Nothing in this class updates this flag after class load, so a later rotation does not
        // change it here.
        videoLayoutConfiguration.mIsPortrait = isPortrait;
    }

    private VideoCallConfigurationManager() {
    }

    @Nullable
    public final RelativeLayout getMCallView() {
        return mCallView;
    }

    @Nullable
    public final View getMFullScreenRTCView() {
        return mFullScreenRTCView;
    }

    @Nullable
    public final View getMPipRTCView() {
        return mPipRTCView;
    }

    @NotNull
    public final VideoLayoutConfiguration getVideoLayoutConfiguration() {
        return videoLayoutConfiguration;
    }

    public final void setMCallView(@Nullable RelativeLayout mCallView) {
        // Writes the shared static field, so the view stays referenced until it is set again, for
        // example to null.
        VideoCallConfigurationManager.mCallView = mCallView;
    }

    public final void setMFullScreenRTCView(@Nullable View mFullScreenRTCView) {
        VideoCallConfigurationManager.mFullScreenRTCView = mFullScreenRTCView;
    }

    public final void setMPipRTCView(@Nullable View mPipRTCView) {
        VideoCallConfigurationManager.mPipRTCView = mPipRTCView;
    }
}
