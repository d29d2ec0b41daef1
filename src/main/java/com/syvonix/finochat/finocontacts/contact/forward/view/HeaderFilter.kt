/*
 * Selects HeaderItem rows so the adapter gives them the room-list header layout.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.finocontacts.contact.forward.model.HeaderItem

internal object HeaderFilter : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        return item is HeaderItem
    }
}
