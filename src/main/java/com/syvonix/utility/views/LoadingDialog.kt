/*
 * A non-cancellable dialog with a spinner above one line of text; show(message) swaps the text
 * before showing, so one dialog can serve several steps.
 */
package com.syvonix.utility.views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small modal spinner with a line of text, for the time a request takes.
 */
class LoadingDialog(context: Context, private var message: String) : Dialog(context) {
    private val text = TextView(context)

    init {
        // Back presses and outside taps leave it open.
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // These paddings are raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(text)
        })
        text.text = message
    }

    fun show(message: String) {
        this.message = message
        text.text = message
        show()
    }
}
