/*
 * Binds a URL preview chat message into title, description, source and image views, on top of the
 * shared binding done by CommonInfoViewHolder. When the preview has no description, the title
 * moves into the description view, which uses larger, darker text, and the title view is hidden.
 * Otherwise both views are shown with a small top margin. How the image loads depends on the
 * preview's action: three listed actions load through Glide directly, and every other action goes
 * through the chat message loader.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.attrColor
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.dip
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.UrlMessage

open class UrlPreviewViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.tv_title)
    private val description: TextView = itemView.findViewById(R.id.tv_description)
    private val source: TextView = itemView.findViewById(R.id.tv_source)
    private val image: ImageView = itemView.findViewById<RoundedImageView>(R.id.iv_image)
    private val mainLayout = itemView.findViewById<RelativeLayout>(R.id.main)
    private val titleColor = Color.parseColor("#030d1e")
    private val descriptionColor = Color.parseColor("#66030d1e")

    /**
     * Guest bubble theme colors are used for every row, whatever its sender.
     */
    override fun initMsgBubbleColor(row: MessageRow) {
        bubbleColor = mContext.attrColor(R.attr.Bubble_Guest_solid_color)
        bubbleStrokeColor = mContext.attrColor(R.attr.Bubble_Guest_stroke_color)
    }

    override fun onBind(row: MessageRow, message: Message) {
        // The cast throws ClassCastException for any message that is not a UrlMessage; when info
        // is null, nothing below runs.
        super.onBind(row, message)
        (message as UrlMessage).info?.let { info ->
            val params: ViewGroup.MarginLayoutParams =
                mainLayout.layoutParams as ViewGroup.MarginLayoutParams
            // Both branches set margin, size, visibility, text and color, so a recycled holder
            // keeps none of the previous row's layout.
            if (TextUtils.isEmpty(info.description)) {
                params.topMargin = 0
                description.textSize = 16f
                title.visibility = View.GONE
                description.text = info.title
                description.setTextColor(titleColor)
            } else {
                params.topMargin = itemView.context.dip(4)
                description.textSize = 12f
                title.text = info.title
                title.visibility = View.VISIBLE
                description.text = info.description
                description.setTextColor(descriptionColor)
            }
            // Falls back to the domain when the preview has no source.
            source.text = if (TextUtils.isEmpty(info.source)) info.domain else info.source
            // The action is matched against exact strings; a null or unknown action, and a null
            // image, are passed to the chat loader.
            when (info.action) {
                "swan.native.open_account",
                "swan.native.sign",
                "swan.native.login" -> {
                    // For these actions, the image is loaded through Glide with the chat preview
                    // options when an image URL is present, and cleared otherwise.
                    info.image?.let {
                        Glide.with(image)
                            .load(it)
                            .apply(ImageOptions.chatPreviewOptions)
                            .into(image)
                    } ?: Glide.with(image).clear(image)
                }
                else -> ImageLoaders.chatMsgLoader().loadUrlImage(mContext, info.image, image)
            }
        }
    }

}
