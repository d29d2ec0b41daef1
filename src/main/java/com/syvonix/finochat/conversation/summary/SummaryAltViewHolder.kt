/*
 * Fills a host-supplied summary row from a CustomSummaryModel: title, content text and a relative
 * time.
 */
package com.syvonix.finochat.conversation.summary

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.CustomSummaryModel
import org.matrix.androidsdk.MXSession

/** A row the host app put into the list: its title, text and time. */
class SummaryAltViewHolder(itemView: View, context: Context, session: MXSession) :
    BaseSummaryViewHolder(itemView, context, session) {

    override fun bind(model: BaseModel) {
        val custom = (model as CustomSummaryModel).customSummary
        itemView.findViewById<TextView>(R.id.summary_name).text = custom.title
        // A null content shows as an empty line, so a recycled view does not keep the last bound
        // text.
        itemView.findViewById<TextView>(R.id.summary_message).text = custom.content ?: ""
        // The timestamp is read as epoch milliseconds and shown relative to now, e.g. "5 minutes
        // ago".
        itemView.findViewById<TextView>(R.id.summary_time).text = DateUtils.getRelativeTimeSpanString(custom.timestamp)
    }
}
