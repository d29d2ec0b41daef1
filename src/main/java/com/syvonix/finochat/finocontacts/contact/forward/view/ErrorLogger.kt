/*
 * Handles stream errors by printing the stack trace and then dropping the error.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
