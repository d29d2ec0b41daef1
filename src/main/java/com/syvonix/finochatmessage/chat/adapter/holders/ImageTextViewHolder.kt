/*
 * Binds an image-and-text message into a rounded bubble with no arrow. The image fills the
 * available content width at a 2.5:1 ratio, and the title and description lines hide when they are
 * empty. onBind runs the base bind, restyles the bubble and then casts the message, so a message
 * that is not an ImageTextMessage throws a ClassCastException after the base bind.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.components.view.setPadding
import com.syvonix.finochat.modules.custom.BubbleLinearLayout
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochatmessage.R
import com.makeramen.roundedimageview.RoundedImageView
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.message.ImageTextMessage
import org.matrix.androidsdk.rest.model.message.Message

class ImageTextViewHolder(
    itemView: View
) : CommonInfoViewHolder(itemView) {
    private val imageView by lazy { itemView.findViewById<RoundedImageView>(R.id.image) }
    private val titleView by lazy { itemView.findViewById<TextView>(R.id.title) }
    private val descView by lazy { itemView.findViewById<TextView>(R.id.desc) }

    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)
        setMsgBubble(row, message)

        message as ImageTextMessage

        val maxContentWidth = maxContentWidth(row, message)
        // Height is the width divided by 2.5, truncated to an Int; for example, a width of 600 px
        // gives 240 px.
        val maxContentHeight = (maxContentWidth / 2.5).toInt()

        imageView.layoutParams.apply {
            width = maxContentWidth
            height = maxContentHeight
        }
        // The layout params are changed in place, so requestLayout is needed before the new size
        // takes effect.
        imageView.requestLayout()
        // The loader receives the same width and height as the view, so the image is requested at
        // the size it is shown.
        ImageLoaders.chatMsgLoader()
            .loadChatMsgImage(
                mContext,
                message.info.image,
                imageView,
                maxContentWidth,
                maxContentHeight
            )

        titleView.text = message.info.title
        // A null or empty title becomes GONE, so it takes no space in the bubble.
        titleView.visibility = if (message.info.title.isNullOrEmpty()) View.GONE else View.VISIBLE

        descView.text = message.info.desc
        descView.visibility = if (message.info.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun setMsgBubble(row: MessageRow, message: Message) {
        (msgContentView as BubbleLinearLayout).apply {
            setBorderColor(Color.WHITE)
            // A 12 dp radius is converted to pixels by the display density; at density 3 this is
            // 36 px.
            setCornerRadius(12 * this@ImageTextViewHolder.mContext.resources.displayMetrics.density)
            setArrowHeight(0)
            setArrowWidth(0)
            setPadding(0)
        }
    }
}
