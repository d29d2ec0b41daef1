/*
 * Draws a white ring arc that starts at twelve o'clock and sweeps clockwise in proportion to a
 * share set from outside; each new share redraws the view.
 */
package com.syvonix.utility.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring filled clockwise by a share 0..1. */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = 0xFFFFFFFF.toInt()
    }
    private val box = RectF()

    private var percentage = 0f

    fun setPercentage(value: Float) {
        // Out-of-range shares are clamped, so 1.5 draws a full ring and -0.2 draws nothing.
        percentage = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Half the stroke is inset so the outer edge of the ring is not clipped.
        val inset = paint.strokeWidth / 2
        box.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(box, -90f, 360 * percentage, false, paint)
    }
}
