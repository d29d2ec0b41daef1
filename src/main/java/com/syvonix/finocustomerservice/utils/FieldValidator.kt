package com.syvonix.finocustomerservice.utils

import com.syvonix.finochat.services.ServiceFactory
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** How product figures, feed times and feed images are written. */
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

    /** A feed item's time: "yyyy-MM-dd HH:mm". */
    fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))

    /** The address of a net-disk image, scaled to width × height when given. */
    fun buildImageUrl(netdiskId: String, width: Int, height: Int): String = "${buildImageUrl(netdiskId)}?width=$width&height=$height"

    fun buildImageUrl(netdiskId: String): String =
            "${ServiceFactory.getInstance().options.apiURLTrimmed}/statics/netdisk/$netdiskId"
}
