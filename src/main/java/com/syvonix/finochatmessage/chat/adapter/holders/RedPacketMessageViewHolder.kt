/*
 * Binds a wallet red-packet message. It shows the packet's description, or a default
 * congratulations string when the description is null or empty, and points the bubble arrow right
 * for the user's own messages and left for others.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochatmessage.R
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.WalletRedPacketMessage

class RedPacketMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    /**
     * The cast assumes the layout's content view is a BubbleRelativeLayout and throws when the
     * holder is built otherwise.
     */
    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val descriptionView = itemView.findViewById<TextView>(R.id.tvDescription)

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)
        // Shadows the parameter with the cast type and throws for any other message class.
        val message = message as WalletRedPacketMessage
        descriptionView.text = if (message.info.description.isNullOrEmpty()) {
            itemView.context.getString(com.syvonix.finochat.sdkcommon.R.string.fc_wallet_red_packet_default_congratulations)
        } else {
            message.info.description
        }
    }

    /**
     * Only the arrow side is set.
     */
    override fun setMsgBubble(row: MessageRow, message: Message) {
        bubbleLayout.setArrowPosition(if (isSender(row.event)) Arrow.RIGHT else Arrow.LEFT)
    }
}
