/*
 * Builds each row's holder, passing the inflated view as both arguments.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view

import android.view.View

object RoomViewHolderFactory : (View) -> RoomViewHolder {
    override fun invoke(view: View): RoomViewHolder {
        return RoomViewHolder(view, view)
    }
}
