package com.syvonix.finochat.components.text

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The date header of a chat message: time only today, "昨天 HH:mm" yesterday, else the date. */
fun chatTs2String(context: Context, ts: Long): String {
    val then = Calendar.getInstance().apply { timeInMillis = ts }
    val now = Calendar.getInstance()
    val days = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 366 + now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
    val pattern = when {
        days == 0 -> "HH:mm"
        days == 1 -> "昨天 HH:mm"
        now.get(Calendar.YEAR) == then.get(Calendar.YEAR) -> "M月d日 HH:mm"
        else -> "yyyy年M月d日 HH:mm"
    }
    return SimpleDateFormat(pattern, Locale.CHINA).format(Date(ts))
}
