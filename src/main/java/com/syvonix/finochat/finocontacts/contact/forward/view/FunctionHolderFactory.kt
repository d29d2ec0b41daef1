/*
 * Creates holders for function rows. Each holder looks up its divider and title views once, when
 * it is built, so FunctionBinder can reuse them on every bind.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.view.View
import android.widget.TextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.finocontacts.R

internal object FunctionHolderFactory : (View) -> FunctionViewHolder {
    override fun invoke(view: View): FunctionViewHolder {
        return FunctionViewHolder(view)
    }
}

internal class FunctionViewHolder(itemView: View) : BaseAdapter.ViewHolder(itemView) {
    val dividerView: View = itemView.findViewById(R.id.divider)
    val titleView: TextView = itemView.findViewById(R.id.title)
}
