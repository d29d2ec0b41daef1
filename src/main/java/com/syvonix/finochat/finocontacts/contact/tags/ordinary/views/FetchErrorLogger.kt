package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import com.syvonix.finochat.utils.Log

import m.b.k0.f_2

/**
 * Error callback for loadTags; it logs the failure and leaves the list unchanged.
 */
object FetchErrorLogger : f_2<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("TagsTypesFragment", "fetchTagsData", t)
    }
}
