package com.syvonix.finochat.repository.stock

import io.reactivex.Observable

/** Finds the A-share codes a text names: six digits, Shanghai for 6xxxxx, Shenzhen for 0/3xxxxx. */
object StockManager {
    private val CODE = Regex("(?<!\\d)([603]\\d{5})(?!\\d)")

    @JvmStatic
    fun findStocks(eventId: String, text: CharSequence): Observable<List<StockMark>> = Observable.fromCallable {
        CODE.findAll(text).map {
            val code = it.groupValues[1]
            StockMark(it.range.first, it.range.last + 1, Stock(code, if (code.startsWith("6")) "SH" else "SZ"))
        }.toList()
    }
}
