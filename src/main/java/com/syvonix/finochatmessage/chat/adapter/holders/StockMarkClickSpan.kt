/*
 * Span over one stock found in a message. A tap opens the stock detail page in the in-app web
 * view, filling the URL template with the stock code twice and then its market, with the stock
 * detail title and the message's room id.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.text.style.ClickableSpan
import android.view.View
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.stock.StockMark
import com.syvonix.finochat.router.StaticUrls
import com.syvonix.finochatmessage.R

internal class StockMarkClickSpan (private val mark: StockMark, private val spanner: StockMarkSpanner) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebViewActivity.start(
            spanner.holder.mContext,
            String.format(
                StaticUrls.STOCK_DETAIL_URL,
                mark.getStock()?.getCode(),
                mark.getStock()?.getCode(),
                mark.getStock()?.getMarket()
            ), spanner.holder.mContext.getString(R.string.stock_detail), 1, spanner.row.event.roomId)
    }
}
