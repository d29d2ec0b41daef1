package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.OrdinaryTagsAdaptersChanged

import m.b.k0.p_2

/**
 * Lets only OrdinaryTagsAdaptersChanged through, so the cast that follows cannot fail.
 */
object OrdinaryTagsChangedFilter : p_2<Any> {
    override fun test(it: Any): Boolean = it is OrdinaryTagsAdaptersChanged
}
