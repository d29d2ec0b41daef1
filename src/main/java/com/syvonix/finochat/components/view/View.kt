package com.syvonix.finochat.components.view

import android.view.View

/** The same padding on all four sides. */
fun View.setPadding(all: Int) = setPadding(all, all, all, all)

/** The view (measured and laid out) drawn into a new bitmap at scale times its size. */
fun getBitmap(view: View, scale: Float): android.graphics.Bitmap {
    val bitmap = android.graphics.Bitmap.createBitmap(maxOf(1, (view.width * scale).toInt()), maxOf(1, (view.height * scale).toInt()), android.graphics.Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    canvas.scale(scale, scale)
    view.draw(canvas)
    return bitmap
}
