package com.syvonix.utility.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The colour the current theme gives [attr]. */
fun Context.attrColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/** The size in pixels the current theme gives the dimension [attr]. */
fun Context.attrDimensionPixelSize(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
}
