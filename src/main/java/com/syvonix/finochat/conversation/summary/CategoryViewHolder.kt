/*
 * Shows a category heading row by writing the model's name into the item view, which must itself
 * be a TextView.
 */
package com.syvonix.finochat.conversation.summary

import android.content.Context
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.CateGoryModel
import org.matrix.androidsdk.MXSession

/** A heading between groups of rooms. */
class CategoryViewHolder(itemView: View, context: Context, session: MXSession) :
    BaseSummaryViewHolder(itemView, context, session) {

    /**
     * The model must be a CateGoryModel; any other type fails the cast.
     */
    override fun bind(model: BaseModel) {
        (itemView as TextView).text = (model as CateGoryModel).name
    }
}
