/*
 * Video variant of the floating call panel: a square overlay window that hosts one call's video
 * view behind any other children and drops all children when cleared.
 */
package com.syvonix.finovideochat.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import org.matrix.androidsdk.util.Log

@SuppressLint("ViewConstructor")
class CallFloatingVideoLayout(context: Context, attributeSet: AttributeSet) : CallFloatingLayout(context, attributeSet) {

    /**
     * Runs from the base class init block. The side is one sixth of the display height, e.g. a
     * 1920 px tall display gives a 320 x 320 window.
     */
    override fun initWindowParams() {
        super.initWindowParams()

        val metrics = DisplayMetrics()
        mWindowManager.defaultDisplay.getMetrics(metrics)
        mWindowParams.width = metrics.heightPixels / 6
        mWindowParams.height = metrics.heightPixels / 6
    }

    /**
     * A null view is ignored and a view already in this layout is left as it is. A view held by
     * another parent is detached first, because a view can have only one parent.
     */
    fun addCallView(view: View?) {
        view?.let {
            try {
                val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                }
                if (view.parent != null) {
                    if (view.parent == this) {
                        return
                    }
                    (view.parent as ViewGroup).removeView(view)
                }
                // Index 0 places the video beneath the other children.
                addView(view, 0, layoutParams)
            } catch (e: Exception) {
                Log.e("video", "CallFloatingLayout addCallView failed")
            }
        }
    }

    /**
     * Besides hiding, this detaches the video view so it can be added elsewhere.
     */
    override fun clear() {
        super.clear()
        removeAllViews()
    }
}
