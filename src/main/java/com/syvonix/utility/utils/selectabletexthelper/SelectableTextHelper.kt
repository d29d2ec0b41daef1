package com.syvonix.utility.utils.selectabletexthelper

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.TextView

/**
 * Selection of a text view's text: the selected range is painted in the selected colour and the
 * listener is asked to show its menu. The handle settings are kept for the caller's touch handling.
 */
class SelectableTextHelper private constructor(private val builder: Builder) {
    class Builder(val textView: TextView) {
        var handleClick = true
        var handleLongClick = true
        var handleTouch = true
        var handleScroll = true
        var selectedColor = 0x6633B5E5
        var cursorHandleSizeInDp = 24f
        var cursorHandleColor = 0xFF33B5E5.toInt()
        var listener: OnShowMenuListener? = null

        fun setHandleClick(b: Boolean) = apply { handleClick = b }
        fun setHandleLongClick(b: Boolean) = apply { handleLongClick = b }
        fun setHandleTouch(b: Boolean) = apply { handleTouch = b }
        fun setHandleScroll(b: Boolean) = apply { handleScroll = b }
        fun setSelectedColor(color: Int) = apply { selectedColor = color }
        fun setCursorHandleSizeInDp(dp: Float) = apply { cursorHandleSizeInDp = dp }
        fun setCursorHandleColor(color: Int) = apply { cursorHandleColor = color }
        fun setOnShowMenuListener(l: OnShowMenuListener) = apply { listener = l }
        fun build() = SelectableTextHelper(this)
    }

    private var span: BackgroundColorSpan? = null
    private var x = 0
    private var y = 0

    /** The selected text, or null when nothing is selected. */
    var selectedText: String? = null
        private set

    /** The last touch point in the text view, where the menu shows. */
    fun setPosition(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    fun showSelectAll() {
        cancelSelect()
        val view = builder.textView
        val text = view.text as? Spannable ?: SpannableString(view.text).also { view.text = it }
        val selection = BackgroundColorSpan(builder.selectedColor)
        text.setSpan(selection, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span = selection
        selectedText = text.toString()
        builder.listener?.onShowMenu(x, y, text.toString())
    }

    fun cancelSelect() {
        val selection = span ?: return
        (builder.textView.text as? Spannable)?.removeSpan(selection)
        span = null
        selectedText = null
        builder.listener?.onHideMenu()
    }

    fun destroy() = cancelSelect()
}
