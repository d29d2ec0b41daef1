package com.syvonix.finochat.conversation.summary

import android.content.Context
import android.view.View
import com.syvonix.finochat.conversation.model.BaseModel
import org.matrix.androidsdk.MXSession

/** The notice that the connection is down; its text is in its layout. */
class NetworkErrorViewHolder(itemView: View, context: Context, session: MXSession) :
    BaseSummaryViewHolder(itemView, context, session) {

    override fun bind(model: BaseModel) {}
}
