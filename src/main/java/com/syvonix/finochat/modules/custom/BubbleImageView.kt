/*
 * Clips an image view to a rounded box with a triangular arrow, and redraws it when the arrow side
 * changes.
 */
package com.syvonix.finochat.modules.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image clipped to a bubble, its arrow on the chosen side. */
class BubbleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val density = resources.displayMetrics.density
    private var arrow = Arrow.LEFT

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setArrowPosition(arrow: Arrow) {
        this.arrow = arrow
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val a = 6 * density
        val left = arrow == Arrow.LEFT
        val path = Path()
        // The box is inset by a on the arrow side, with corners of radius a. The triangle spans y
        // from 2a to 4a with its tip at 3a on the view's edge, so at density 3 (a = 18) it runs
        // from 36 to 72 with the tip at 54.
        path.addRoundRect(RectF(if (left) a else 0f, 0f, if (left) width.toFloat() else width - a, height.toFloat()), a, a, Path.Direction.CW)
        val tipX = if (left) 0f else width.toFloat()
        val baseX = if (left) a else width - a
        path.moveTo(baseX, 2 * a)
        path.lineTo(tipX, 3 * a)
        path.lineTo(baseX, 4 * a)
        path.close()
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
