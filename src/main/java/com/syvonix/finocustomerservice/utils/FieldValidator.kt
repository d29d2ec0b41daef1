package com.syvonix.finocustomerservice.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** How product figures are written. */
object FieldValidator {
    /** A term range in days: "90天", "30-365天", "30天以上", "365天以内", or "--" when open both ends. */
    fun formatTerm(min: Int?, max: Int?): String = when {
        min == null && max == null -> "--"
        max == null -> "${min}天以上"
        min == null -> "${max}天以内"
        min == max -> "${min}天"
        else -> "$min-${max}天"
    }

    /** An amount in yuan as the product list writes it: whole ones bare ("1000"), others cut to two decimals ("19.99"). */
    fun formatAmount(amount: Double): String =
            BigDecimal.valueOf(amount).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
}
