package com.syvonix.finochat.conversation.summary

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.conversation.model.BaseModel
import org.matrix.androidsdk.MXSession

/**
 * A row of the conversation list, bound to its model.
 */
abstract class BaseSummaryViewHolder(itemView: View, val context: Context, val session: MXSession) :
    RecyclerView.ViewHolder(itemView) {
    abstract fun bind(model: BaseModel)
}
