/*
 * Binds a function row by showing the item's title resource and showing the divider only while the
 * item's divider flag is set; after DividerRemover runs, the last row's divider is hidden.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.view.View
import com.syvonix.finochat.finocontacts.contact.forward.model.ItemModel

internal object FunctionBinder : (FunctionViewHolder, Any, Int) -> Unit {
    override fun invoke(holder: FunctionViewHolder, data: Any, header: Int) {
        val item = data as ItemModel
        holder.titleView.setText(item.title)
        holder.dividerView.visibility = if (item.divider) View.VISIBLE else View.GONE
    }
}
