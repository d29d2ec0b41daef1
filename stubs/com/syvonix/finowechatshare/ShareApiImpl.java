/* Stand-in for the app's WeChat share module and the WeChat SDK behind it (not served by any registry). */
package com.syvonix.finowechatshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.syvonix.finochat.share.api.WechatShareApi;

/**
 * Shares nothing: it reports to the log (tag "WechatShare") what it was asked to share, and where,
 * and keeps the last image, as WeChat would have received it.
 */
public class ShareApiImpl implements WechatShareApi {
    private static final String TAG = "WechatShare";
    public static Bitmap lastImage;

    @Override
    public void init(Context context) {
    }

    @Override
    public void shareMiniProgramToWeChat(Context context, String miniProgramId, String pagePath, String title,
                                         String description, Bitmap thumb, int type) {
        Log.i(TAG, "miniProgram " + miniProgramId + " " + pagePath + " \"" + title + "\" thumb="
                + (thumb == null ? null : thumb.getWidth() + "x" + thumb.getHeight()) + " type=" + type);
    }

    @Override
    public void shareImageToWeChat(Context context, Bitmap image, int scene) {
        lastImage = image;
        Log.i(TAG, "image " + image.getWidth() + "x" + image.getHeight() + " scene=" + scene);
    }

    @Override
    public void shareRoomToWeChat(Context context, String roomId, String roomName, String userId, String displayName,
                                  String accessToken, String authorization, String env) {
        Log.i(TAG, "room " + roomId + " \"" + roomName + "\" by " + userId + " env=" + env);
    }
}
