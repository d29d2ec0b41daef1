/*
 * Keeps only non-empty IDs when tag users are turned into forward contacts.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

internal object NonEmptyFilter : (String) -> Boolean {
    override fun invoke(fcid: String): Boolean {
        return fcid.isNotEmpty()
    }
}
