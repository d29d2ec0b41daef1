/*
 * Turns the list's search row into a button that opens the search screen through the chat UI
 * manager.
 */
package com.syvonix.finochat.conversation.summary

import android.app.Activity
import android.content.Context
import android.view.View
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.sdk.FinoChatClient
import org.matrix.androidsdk.MXSession

/** The search box row: a tap starts the search. */
class SearchViewHolder(itemView: View, context: Context, session: MXSession) :
    BaseSummaryViewHolder(itemView, context, session) {

    override fun bind(model: BaseModel) {
        // The context given to the holder must be an Activity, or the tap fails on the cast.
        itemView.setOnClickListener { FinoChatClient.getInstance().chatUIManager().startSearch(context as Activity) }
    }
}
