/*
 * Shows a search header row that starts the chat UI's search when tapped. The listener is set once
 * in init, so bind has nothing to update.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator
import com.syvonix.finochat.sdk.FinoChatClient

internal class SearchHeaderHolder private constructor(view: View) : BaseViewHolder(view) {

    init {
        view.setOnClickListener {
            // The cast requires the row to be inflated with an Activity context, or the tap
            // throws.
            FinoChatClient.getInstance().chatUIManager().startSearch(view.context as Activity)
        }
    }

    override fun bind(activity: Activity, decorator: ItemDecorator) {

    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): BaseViewHolder {
            val itemView = inflater.inflate(
                R.layout.finocontacts_fragment_item_search_header,
                parent,
                false
            )
            return SearchHeaderHolder(itemView)
        }
    }
}
