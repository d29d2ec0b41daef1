/*
 * Draws a RelativeLayout as a bubble in its original background colour.
 */
package com.syvonix.finochat.modules.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout drawn as a bubble in its background colour, the arrow on the chosen side. */
class BubbleRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    /**
     * This is declared above init, so it is read before init builds the bubble; a background that
     * is not a plain colour gives white.
     */
    private val solid = (background as? ColorDrawable)?.color ?: Color.WHITE

    init {
        setArrowPosition(Arrow.LEFT)
    }

    fun setArrowPosition(arrow: Arrow) {
        // Setting a drawable background applies that drawable's padding, so the padding set before
        // is restored afterwards.
        val left = paddingLeft; val top = paddingTop; val right = paddingRight; val bottom = paddingBottom
        background = bubbleDrawable(context, solid, Color.parseColor("#CFCFCF"), 1, arrow == Arrow.RIGHT)
        setPadding(left, top, right, bottom)
    }
}
