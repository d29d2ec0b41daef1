/*
 * Helpers that return Spannable text. plus copies a and then b into one builder, and click makes a
 * whole string tappable.
 */
package com.syvonix.finochat.components.text

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View

/** Builds spannable text: joining, wrapping and clickable pieces. */
class SpannableContext {
    fun plus(a: CharSequence, b: CharSequence): Spannable = SpannableStringBuilder(a).append(b)

    fun unaryPlus(s: CharSequence): Spannable = SpannableString.valueOf(s)

    /** The supplier's text, running [onClick] when tapped. */
    fun click(onClick: () -> Unit, supplier: () -> String): Spannable {
        val text = SpannableString(supplier())
        // The span covers the text from 0 to its length. It reacts to taps only in a TextView that
        // has a movement method such as LinkMovementMethod.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
