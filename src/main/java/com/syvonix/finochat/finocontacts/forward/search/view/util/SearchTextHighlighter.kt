/*
 * Colours only the first case-insensitive match of the search text, and leaves the view's text
 * plain when there is none.
 */
package com.syvonix.finochat.finocontacts.forward.search.view.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Shows a text with the part that matched a search in the span's colour. */
class SearchTextHighlighter {
    companion object {
        fun highlight(text: String, matched: String?, view: TextView, span: ForegroundColorSpan) {
            // Example: "Alice Bob" with "bob" gives start 6, so the span covers 6 to 9.
            val start = if (matched.isNullOrEmpty()) -1 else text.indexOf(matched, ignoreCase = true)
            if (start < 0) {
                view.text = text
                return
            }
            view.text = SpannableString(text).apply {
                setSpan(span, start, start + matched!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
