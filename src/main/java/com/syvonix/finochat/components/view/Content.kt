package com.syvonix.finochat.components.view

import android.widget.TextView

/** Shows text, or "--" when there is none. */
fun TextView.setContent(text: String?) {
    this.text = if (text.isNullOrEmpty()) "--" else text
}
