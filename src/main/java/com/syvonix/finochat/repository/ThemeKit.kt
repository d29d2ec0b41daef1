package com.syvonix.finochat.repository

import android.content.Context
import com.syvonix.finochat.sdkcommon.R

/**
 * The chat font sizes and colour themes the user can choose, applied to each screen's theme.
 */
object ThemeKit {
    val fontStyles: List<Int> = listOf(R.style.FontStyle_Small, R.style.FontStyle_Normal, R.style.FontStyle_Large, R.style.FontStyle_XLarge)

    /** Each theme's name and style. */
    val themes: List<Pair<Int, Int>> = listOf(R.string.theme_blue to R.style.ThemeColors_Blue, R.string.theme_green to R.style.ThemeColors_Green)

    /** Applies the chosen theme and font size to context's theme. */
    fun apply(context: Context) {
        context.theme.applyStyle(themes[Preferences.theme.coerceIn(themes.indices)].second, true)
        context.theme.applyStyle(fontStyles[Preferences.fontStyle.coerceIn(fontStyles.indices)], true)
    }
}
