/*
 * Lets only RefreshTagsManagerViews events through from the untyped bus stream; TagsListFragment
 * then casts them and reloads its tags.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews

import io.reactivex.functions.Predicate

object RefreshTagsFilter : Predicate<Any> {
    override fun test(it: Any): Boolean = it is RefreshTagsManagerViews
}
