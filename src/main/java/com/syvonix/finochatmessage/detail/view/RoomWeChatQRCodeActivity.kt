package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.services.ServiceFactory

/** A share channel's QR code for WeChat users (extra "roomId"): it opens the channel's page on the app's server. */
class RoomWeChatQRCodeActivity : RoomQRCodeActivity() {
    override fun content(roomId: String): String =
        ServiceFactory.getInstance().options.apiURLTrimmed + "/channel/wechat?roomId=" + android.net.Uri.encode(roomId)
}
