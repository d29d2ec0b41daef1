package com.syvonix.finochat.share.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.template.IProvider;

/** Shares to WeChat (router provider /wechatshare/wechatshareapi): a mini-program card or an image. */
public interface WechatShareApi extends IProvider {
    void shareMiniProgramToWeChat(Context context, String miniProgramId, String pagePath, String title,
                                  String description, Bitmap thumb, int type);

    /** scene 0: a chat, 1: moments. */
    void shareImageToWeChat(Context context, Bitmap image, int scene);

    /** Shares a share channel as a card that WeChat users can open; env: the deployment ("release"). */
    void shareRoomToWeChat(Context context, String roomId, String roomName, String userId, String displayName,
                           String accessToken, String authorization, String env);
}
