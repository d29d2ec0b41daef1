/*
 * Paints a LinearLayout's background itself as a filled, outlined path: a rounded card plus a left
 * arrow. Each setter changes one size or colour and invalidates, so the next onDraw uses the new
 * value.
 */
package com.syvonix.finochat.modules.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout drawn as a white rounded card with a border and an optional arrow on the left. */
class BubbleLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var borderColor = Color.parseColor("#CFCFCF")
    private var cornerRadius = 6 * density
    private var arrowHeight = (12 * density).toInt()
    private var arrowWidth = (6 * density).toInt()

    init {
        // A ViewGroup skips onDraw unless this is cleared, so without it no card would be painted.
        setWillNotDraw(false)
    }

    fun setBorderColor(color: Int) { borderColor = color; invalidate() }
    fun setCornerRadius(radius: Float) { cornerRadius = radius; invalidate() }
    fun setArrowHeight(height: Int) { arrowHeight = height; invalidate() }
    fun setArrowWidth(width: Int) { arrowWidth = width; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        // The card starts arrowWidth in from the left, leaving that strip for the arrow; with
        // arrowWidth 0 it fills the whole width.
        path.addRoundRect(RectF(arrowWidth.toFloat(), 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        if (arrowWidth > 0 && arrowHeight > 0) {
            // The arrow's top is fixed at 12dp whatever arrowHeight is; with the defaults at
            // density 2 the arrow runs from 24 to 48 with its tip at 36.
            val top = 12 * density
            path.moveTo(arrowWidth.toFloat(), top)
            path.lineTo(0f, top + arrowHeight / 2f)
            path.lineTo(arrowWidth.toFloat(), top + arrowHeight)
            path.close()
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }
}
