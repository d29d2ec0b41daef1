package com.syvonix.finochat.components.graphics

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/** The layers of a LayerDrawable, bottom first. */
fun getDrawables(layers: LayerDrawable): Array<Drawable> =
    Array(layers.numberOfLayers) { layers.getDrawable(it) }
