/*
 * Tells the list adapter which rows are divider items, so it gives them the divider layout.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.finocontacts.contact.forward.model.DividerItem

internal object DividerFilter : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        return item is DividerItem
    }
}
