package com.syvonix.finocustomerservice.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** A mainland mobile number: 11 digits, starting 13 to 19. */
fun isValid(phone: CharSequence): Boolean = Regex("1[3-9]\\d{9}").matches(phone)

/** This drawable (a mutable copy) tinted with color. */
fun Drawable.setDrawableColor(@ColorInt color: Int): Drawable =
        mutate().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
