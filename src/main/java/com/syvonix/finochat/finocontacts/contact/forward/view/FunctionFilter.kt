/*
 * Selects FunctionItem rows for the function-row layout, holder factory, binder and click binder.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.finocontacts.contact.forward.model.FunctionItem

internal object FunctionFilter : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        return item is FunctionItem
    }
}
