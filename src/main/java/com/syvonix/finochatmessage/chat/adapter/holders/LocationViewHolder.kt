/*
 * Shows a location message: the name, the address and a static map image of 230 by 90 dp loaded
 * through Glide. The init block casts the content view, so a layout whose content view is not a
 * BubbleRelativeLayout fails when the holder is built. setMsgBubble is overridden as empty, so
 * this holder applies no bubble styling.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.repository.staticMap
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.message.LocationMessage
import org.matrix.androidsdk.rest.model.message.Message

class LocationViewHolder(
    itemView: View
) : CommonInfoViewHolder(itemView) {
    private val nameView by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val addressView by lazy { itemView.findViewById<TextView>(R.id.address) }
    private val mapView by lazy { itemView.findViewById<ImageView>(R.id.map) }

    init {
        // The content view must be a bubble layout
        msgContentView as BubbleRelativeLayout
    }

    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)
        // A message that is not a LocationMessage throws a ClassCastException after the base bind.
        message as LocationMessage

        // Null info clears name, address and map, so a recycled row shows none of another's.
        if (message.info == null) {
            nameView.text = null
            addressView.text = null
            // Clearing the map cancels any pending load into this view and removes its image.
            Glide.with(mContext).clear(mapView)
            return
        }

        nameView.text = message.info.name
        addressView.text = message.info.address
        // dip converts dp to pixels; at density 2 the map is requested at 460 by 180 px.
        val mapUrl = staticMap(message.info.latitude, message.info.longitude, width = mContext.dip(230), height = mContext.dip(90))
        Glide.with(mContext).load(mapUrl).into(mapView)
    }

    override fun setMsgBubble(row: MessageRow, message: Message) {
        //do nothing
    }
}
