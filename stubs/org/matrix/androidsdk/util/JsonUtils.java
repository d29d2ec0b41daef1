/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.matrix.androidsdk.rest.model.EventContent;
import org.matrix.androidsdk.rest.model.message.AudioMessage;
import org.matrix.androidsdk.rest.model.message.ImageMessage;
import org.matrix.androidsdk.rest.model.message.ImageTextMessage;
import org.matrix.androidsdk.rest.model.message.InvestmentCollectionMessage;
import org.matrix.androidsdk.rest.model.message.ListMessage;
import org.matrix.androidsdk.rest.model.message.LocationMessage;
import org.matrix.androidsdk.rest.model.message.Message;
import org.matrix.androidsdk.rest.model.message.ProductMessage;
import org.matrix.androidsdk.rest.model.message.UrlMessage;
import org.matrix.androidsdk.rest.model.message.VideoMessage;
import org.matrix.androidsdk.rest.model.message.WalletRedPacketMessage;
import org.matrix.androidsdk.rest.model.message.WalletTransferMessage;

/** Reads event contents into their model classes. */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {}

    /** A state event's content (membership, display name...), or null for no content. */
    public static EventContent toEventContent(JsonElement json) {
        return json == null || json.isJsonNull() ? null : GSON.fromJson(json, EventContent.class);
    }

    public static String getMessageMsgType(JsonElement content) {
        if (content == null || !content.isJsonObject()) return null;
        JsonObject object = content.getAsJsonObject();
        return object.has("msgtype") ? object.get("msgtype").getAsString() : null;
    }

    /** The message class of a msgtype. */
    public static Class<? extends Message> messageClass(String msgtype) {
        if (msgtype == null) return Message.class;
        switch (msgtype) {
            case Message.MSGTYPE_AUDIO: return AudioMessage.class;
            case Message.MSGTYPE_IMAGE: return ImageMessage.class;
            case Message.MSGTYPE_VIDEO: return VideoMessage.class;
            case Message.MSGTYPE_LOCATION: return LocationMessage.class;
            case Message.MSGTYPE_URL: return UrlMessage.class;
            case "m.image_text": return ImageTextMessage.class;
            case "m.wallet.red_packet": return WalletRedPacketMessage.class;
            case "m.wallet.transfer": return WalletTransferMessage.class;
            case "m.investment_collection": return InvestmentCollectionMessage.class;
            case "m.list": return ListMessage.class;
            case "m.swan.product": return ProductMessage.class;
            default: return Message.class;
        }
    }

    public static Message toMessage(JsonElement content) {
        Message message = GSON.fromJson(content, messageClass(getMessageMsgType(content)));
        return message != null ? message : new Message();
    }
}
