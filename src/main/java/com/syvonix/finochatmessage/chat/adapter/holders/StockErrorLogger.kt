/*
 * Error consumer for the text holder's stock lookup; it logs each failure's message, and one
 * shared instance is reused.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import io.reactivex.functions.Consumer
import org.matrix.androidsdk.util.Log

internal class StockErrorLogger<T> : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("TextViewHolder", "findStock:" + t.message)
    }

    companion object {
        val instance = StockErrorLogger<Any>()
    }
}
