/*
 * Prints the stack trace of any error from the external-contact search stream.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import io.reactivex.functions.Consumer

internal object ExternalSearchErrorPrinter : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
