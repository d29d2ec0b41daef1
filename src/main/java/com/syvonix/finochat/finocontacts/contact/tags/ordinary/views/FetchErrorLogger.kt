/*
 * Logs a failed tag fetch as an error with a fixed tag and message, and serves as the error
 * handler in TagsListFragment.loadTags.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

object FetchErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("TagsTypesFragment", "fetchTagsData", t)
    }
}
