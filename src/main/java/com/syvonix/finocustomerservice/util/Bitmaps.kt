package com.syvonix.finocustomerservice.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

/** The (laid out) view drawn into a new bitmap of its size, over bgColor. */
fun viewToBitmap(view: View, bgColor: Int = Color.TRANSPARENT): Bitmap {
    val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(bgColor)
    view.draw(canvas)
    return bitmap
}
