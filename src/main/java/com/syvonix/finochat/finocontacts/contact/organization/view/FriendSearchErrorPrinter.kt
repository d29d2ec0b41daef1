/*
 * Prints the stack trace of any error from the remote friend search request.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import io.reactivex.functions.Consumer

internal object FriendSearchErrorPrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
