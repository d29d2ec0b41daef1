package com.syvonix.finochat.components.graphics

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** Tints the drawable in place with [color]. */
fun Drawable.tint(color: Int) {
    DrawableCompat.setTint(this, color)
}
