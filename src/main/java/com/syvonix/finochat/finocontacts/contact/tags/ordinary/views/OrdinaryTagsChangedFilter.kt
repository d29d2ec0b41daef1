/*
 * Lets only OrdinaryTagsAdaptersChanged events through from the untyped bus stream, so the
 * following cast in TagsListFragment cannot fail.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.OrdinaryTagsAdaptersChanged

import io.reactivex.functions.Predicate

object OrdinaryTagsChangedFilter : Predicate<Any> {
    override fun test(it: Any): Boolean = it is OrdinaryTagsAdaptersChanged
}
