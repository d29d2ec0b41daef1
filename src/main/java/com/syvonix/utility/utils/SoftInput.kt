package com.syvonix.utility.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Opens the keyboard for view. */
fun Context.showSoftInput(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
