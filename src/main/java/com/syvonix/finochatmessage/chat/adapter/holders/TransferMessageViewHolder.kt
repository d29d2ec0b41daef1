/*
 * Binds a wallet transfer message: the amount text with its symbol appended, plus a description.
 * When the description is null or empty, a text is generated by direction. The sender sees a fixed
 * prefix followed by the display name of the room's other member. The receiver sees a fixed
 * phrase, and the bubble arrow points right for sent messages and left for received ones.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.WalletTransferMessage

class TransferMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val amountView = itemView.findViewById<TextView>(R.id.tvAmount)
    private val descriptionView = itemView.findViewById<TextView>(R.id.tvDescription)

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)
        // A bare cast that smart-casts message for the rest of the method and throws for other
        // message types.
        message as WalletTransferMessage
        // Plain concatenation with no separator, so amount "12.50" and symbol "X" show as
        // "12.50X".
        amountView.text = message.info.amount + message.info.symbol
        descriptionView.text = if (message.info.description.isNullOrEmpty()) {
            if (isSender()) {
                val room = mSession.dataHandler.getRoom(row.event.roomId)
                // The current session's user id is used to find the other member; it must be
                // present for the !! to hold.
                val oppositeUserId = RoomSummaryUtils.getOppositeFriendUserId(room,
                        ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                "转账给" + RoomUtils.getUserDisplayName(oppositeUserId, room.state)
            } else {
                "转账给您"
            }
        } else {
            message.info.description
        }
    }

    override fun setMsgBubble(row: MessageRow, message: Message) {
        bubbleLayout.setArrowPosition(if (isSender(row.event)) Arrow.RIGHT else Arrow.LEFT)
    }
}
