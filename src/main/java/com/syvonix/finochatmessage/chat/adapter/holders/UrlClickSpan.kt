/*
 * Replaces auto-linked URL spans in text messages. A tap on a URL starting with "http", https
 * included, goes through the app router with the message's room id, and anything else opens
 * through an external view intent. Drawing keeps URLSpan's styling but drops the underline.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.router.FinoRouter
import org.jetbrains.anko.browse
import org.matrix.androidsdk.adapters.MessageRow

class UrlClickSpan(span: URLSpan, url: String, private val view: TextView, spannable: Spannable, private val row: MessageRow) : URLSpan(url) {

    override fun onClick(widget: View) {
        if (url.startsWith("http")) {
            FinoRouter.navigate(view.context, url, roomId = row.event.roomId)
        } else {
            view.context.browse(url)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
