/*
 * Handles a tap on a function row by passing the row's view to the item's listener; an item with
 * no listener ignores the tap.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.finocontacts.contact.forward.model.ItemModel

internal object FunctionClickBinder : (FunctionViewHolder, Any, Int) -> Unit {
    override fun invoke(holder: FunctionViewHolder, data: Any, header: Int) {
        val model = data as ItemModel
        model.listener?.onClick(holder.itemView)
    }
}
