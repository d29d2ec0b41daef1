package com.syvonix.finochat.modules.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/** A message bubble, its arrow on the sender's side (right for own messages). */
fun bubbleDrawable(context: Context, solid: Int, stroke: Int, strokeWidth: Int, isSender: Boolean): BubbleDrawable =
    BubbleDrawable(context, BubbleShape(context, if (isSender) BubbleShape.ArrowDirection.RIGHT else BubbleShape.ArrowDirection.LEFT,
        solid, stroke, strokeWidth, true))

/**
 * A message bubble that darkens while pressed (with [pressEffect]) and, for text-like messages
 * (text, alert, audio), also while selected (an audio message playing); other bubbles lose the
 * drawable's padding so their content reaches the edge.
 */
fun bubbleStateListDrawable(context: Context, solid: Int, stroke: Int, strokeWidth: Int, isSender: Boolean,
                            pressEffect: Boolean, textLike: Boolean): Drawable {
    val darker = darken(solid)
    return StateListDrawable().apply {
        if (pressEffect) addState(intArrayOf(android.R.attr.state_pressed), bubbleDrawable(context, darker, stroke, strokeWidth, isSender))
        if (textLike) addState(intArrayOf(android.R.attr.state_selected), bubbleDrawable(context, darker, stroke, strokeWidth, isSender))
        addState(intArrayOf(), bubbleDrawable(context, solid, stroke, strokeWidth, isSender).also {
            if (!textLike) it.setPadding(0, 0, 0, 0)
        })
    }
}

private fun darken(color: Int): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[2] *= 0.9f
    return Color.HSVToColor(Color.alpha(color), hsv)
}
