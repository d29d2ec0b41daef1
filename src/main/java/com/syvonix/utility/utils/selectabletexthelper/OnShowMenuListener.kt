package com.syvonix.utility.utils.selectabletexthelper

/** Hears when a selection's menu should show (at x, y in the text view) or hide. */
interface OnShowMenuListener {
    fun onShowMenu(xInTextView: Int, yInTextView: Int, selectText: String)
    fun onHideMenu()
}
