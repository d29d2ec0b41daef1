/*
 * Binds the forward list's divider rows, whose layout shows no data, so binding does nothing.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import androidx.recyclerview.widget.RecyclerView

internal object DividerBinder : (RecyclerView.ViewHolder, Any, Int) -> Unit {
    @Suppress("EmptyFunctionBlock")
    override fun invoke(holder: RecyclerView.ViewHolder, data: Any, position: Int) {
    }
}
