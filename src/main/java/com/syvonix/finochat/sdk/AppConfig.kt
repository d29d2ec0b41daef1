package com.syvonix.finochat.sdk

/**
 * The features this deployment of the app turns on, in groups. Everything is on unless the
 * server's app config turns it off, but the room menu's file item and the work items (to-do, task),
 * which the app has nothing to handle.
 */
class AppConfig {
    var mine = Mine()
    var setting = Setting()
    var chat = Chat()
    var channel = Channel()
    var contact = Contact()
    var share = Share()
    var watermark = Watermark()
    var roomMenu = RoomMenu()
    var work = Work()
    var swan = Swan()

    class Mine(var deviceManagement: Boolean = true, var updateCheck: Boolean = true, var aboutUs: Boolean = true,
               var changePassword: Boolean = true)

    class Setting(var feedback: Boolean = true)

    class Chat(var complaint: Boolean = true, var searchChatRecord: Boolean = true, var securityChat: Boolean = true,
               var videoConference: Boolean = true, var videoChat: Boolean = true)

    class Channel(var channelWechatQrCode: Boolean = true, var noneShareChannelWechatQrCode: Boolean = true)

    class Contact(var deleteFriend: Boolean = true)

    class Share(var shareToOutside: Boolean = true)

    class Watermark(var watermark: Boolean = true, var watermarkChangeable: Boolean = true)

    class RoomMenu(var productRecommend: Boolean = true, var quickReply: Boolean = true,
                   var inviteOpenAccount: Boolean = true, var virtualPhone: Boolean = true,
                   var cameraVideo: Boolean = true, var leaveMessage: Boolean = true, var netdisk: Boolean = true,
                   var shareNetdisk: Boolean = true, var businessCard: Boolean = true, var location: Boolean = true,
                   var stock: Boolean = true, var applet: Boolean = true, var file: Boolean = false)

    class Work(var todo: Boolean = false, var task: Boolean = false)

    class Swan(var swanShare: Boolean = true)
}
