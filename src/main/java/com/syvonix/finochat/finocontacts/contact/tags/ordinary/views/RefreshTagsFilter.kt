package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews

import m.b.k0.p_2

/**
 * Lets only RefreshTagsManagerViews through, so the cast that follows cannot fail.
 */
object RefreshTagsFilter : p_2<Any> {
    override fun test(it: Any): Boolean = it is RefreshTagsManagerViews
}
