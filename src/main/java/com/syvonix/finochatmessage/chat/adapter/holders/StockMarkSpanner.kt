/*
 * Rx map step for the stock lookup that lays a StockMarkClickSpan over each mark's start-to-end
 * range in the holder's content. It yields Unit, so its only effect is that mutation.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.text.Spannable
import android.text.Spanned
import com.syvonix.finochat.repository.stock.StockMark
import io.reactivex.functions.Function
import org.matrix.androidsdk.adapters.MessageRow

internal class StockMarkSpanner(val holder: TextMessageViewHolder, val content: Spannable, val row: MessageRow) : Function<List<StockMark>, Unit> {

    fun addStockSpans(list: List<StockMark>) {
        list.forEach {
            content.setSpan(StockMarkClickSpan(it, this), it.getStart(), it.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun apply(marks: List<StockMark>) {
        addStockSpans(marks)
    }
}
