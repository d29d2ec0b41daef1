package com.syvonix.utility.utils

import android.graphics.Color
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The colour given as "#rrggbb" text, or [def] when it is missing or unreadable. */
fun TextView.setTextColor(color: String?, @ColorRes def: Int) {
    val parsed = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
    setTextColor(parsed ?: ContextCompat.getColor(context, def))
}
