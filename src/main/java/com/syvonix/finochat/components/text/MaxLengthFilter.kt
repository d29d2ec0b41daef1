package com.syvonix.finochat.components.text

import android.text.InputFilter

/** Keeps a text field to at most max characters. */
class MaxLengthFilter(max: Int) : InputFilter.LengthFilter(max)
