/*
 * Clears the divider flag on the last item of the given list and does nothing when the list is
 * empty.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.finocontacts.contact.forward.model.ItemModel

internal class DividerRemover(
    private val items: MutableList<ItemModel>
) : () -> Unit {
    override fun invoke() {
        items.lastOrNull()?.apply {
            divider = false
        }
    }
}
