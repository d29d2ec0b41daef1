/*
 * Binds text message rows. onBind assembles a Spannable from the event's display text, adding a
 * key re-request link for undecryptable events, room-signal spans and, when enabled, stock spans
 * found off the main thread. It then shows the result as markdown, or as linkified text with
 * rewrapped URL spans and "$" coloring. addContentListener splits body taps into single and double
 * clicks within 300 ms and turns a long press into select-all, recording this holder in the
 * adapter as the selected one.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.graphics.PointF
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochat.components.utils.markwon
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.matrix.getSessionId
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.selectabletexthelper.OnShowMenuListener
import com.syvonix.utility.utils.selectabletexthelper.SelectableTextHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.RoomMember
import org.matrix.androidsdk.rest.model.message.AudioMessage
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.ProductMessage
import org.matrix.androidsdk.util.EventDisplay

class TextMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val bodyView: TextView = itemView.findViewById(R.id.body)
    private var textHelper: SelectableTextHelper? = null
    private val selectedColor: Int = ContextCompat.getColor(mContext, R.color.selected_blue)
    private val cursorHandleColor: Int = ContextCompat.getColor(mContext, R.color.cursor_handle_color)
    private var disposable: Disposable? = null

    init {
        //处理链接点击事件
        bodyView.movementMethod = LinkMovementMethod.getInstance()
        msgContentView.setPadding(itemView.context.dip(12), itemView.context.dip(10), itemView.context.dip(12), itemView.context.dip(10))
    }

    /**
     * Swaps each URLSpan in the shown text, such as those from autoLinkMask, for a UrlClickSpan
     * with the same range and flags, and does nothing when the text is not Spannable.
     */
    private fun applyUrlSpans(textView: TextView, row: MessageRow) {

        val spanText = (textView.text as? Spannable) ?: return

        val urlSpans = textView.urls
        for (span in urlSpans) {
            val spanStart = spanText.getSpanStart(span)
            val spanEnd = spanText.getSpanEnd(span)
            val spanFlags = spanText.getSpanFlags(span)
            spanText.removeSpan(span)
            spanText.setSpan(UrlClickSpan(span, span.url, textView, spanText, row), spanStart, spanEnd, spanFlags)
        }
    }

    /**
     * Runs only for format "$" when the text has exactly two "$". For "ab$cd$ef" the parts are
     * "ab", "cd" and "ef", so the text becomes "abcdef" and indices 2 to 4 ("cd") get the
     * color_ff0000 foreground. Any other count leaves the text as it is.
     */
    private fun applyColorMarkup(textView: TextView, message: Message) {
        if (message.format == "$") {
            val segments = textView.text.split(Regex("\\$"))
            if (segments.size == 3) {
                val start = segments[0].length
                val end = start + segments[1].length
                val spannable = SpannableStringBuilder(segments[0] + segments[1] + segments[2])
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_ff0000)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spannable
            }
        }
    }

    /**
     * Click, long-click, touch and scroll handling stay off because addContentListener feeds touch
     * positions and triggers select-all itself. A menu request is passed on as a message long
     * click at text-view coordinates.
     */
    private fun setupSelectableText(row: MessageRow) {
        textHelper = SelectableTextHelper.Builder(bodyView)
            .setHandleClick(false)
            .setHandleLongClick(false)
            .setHandleTouch(false)
            .setHandleScroll(false)
            .setSelectedColor(selectedColor)
            .setCursorHandleSizeInDp(20f)
            .setCursorHandleColor(cursorHandleColor)
            .setOnShowMenuListener(object : OnShowMenuListener {
                override fun onShowMenu(xInTextView: Int, yInTextView: Int, selectText: String) {
                    val leftTopOnScreen = PointF(xInTextView.toFloat(), yInTextView.toFloat())
                    mMessageItemListener?.onMessageLongClick(mAdapter, itemView, leftTopOnScreen, row, adapterPosition)
                }

                override fun onHideMenu() {

                }
            }).build()
    }

    fun getTextHelper(): SelectableTextHelper? {
        return textHelper
    }

    /**
     * Each listener captures this row and message, and setting them again replaces those of the
     * previously bound row.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun addContentListener(row: MessageRow, roomMember: RoomMember, message: Message) {
        avatar.setOnClickListener {
            mMessageItemListener?.onAvatarClick(itemView, roomMember, message.proxy_for)
        }

        avatar.setOnLongClickListener {
            mMessageItemListener?.onAvatarLongClick(itemView, roomMember) ?: false
        }

        val body = bodyView
        val singleClick = Runnable {
            //此runnable用于单击延迟执行时,如果在延迟范围内双击,则停止执行此runnable
            doubleClick = false
            onItemClick(row, message)
            mMessageItemListener?.onMessageClick(mAdapter, this, body, row, adapterPosition)
        }
        // Example: a tap at 0 ms sets doubleClick and posts singleClick for 300 ms. A second tap
        // at 200 ms finds the flag set, cancels the pending runnable and reports a double click
        // instead.
        body.setOnClickListener {
            //判断是否双击
            if (doubleClick) {
                //双击
                //停止runnable
                body.removeCallbacks(singleClick)
                doubleClick = false
                mMessageItemListener?.onMessageDoubleClick(body, row)
            } else {
                //单击
                //置标记为true,标记此次为单击事件
                doubleClick = true
                // Other types run the single click at once, which clears the flag, so they never
                // report a double click.
                if (isTextMessage(message) || message is AudioMessage || message is ProductMessage) {

                    //单击后执行一个延迟runnable
                    body.postDelayed(singleClick, 300)
                } else {
                    singleClick.run()
                }
            }
        }

        // Last ACTION_DOWN point in body coordinates. The long-click listener shifts it into
        // window coordinates, and the next ACTION_DOWN resets it.
        val touchPointF = PointF()
        // ACTION_DOWN clears onTouchUp and ACTION_UP returns it. The long-click listener sets it,
        // so the release ending a long press is consumed instead of also counting as a click.
        // Other events return false.
        body.setOnTouchListener { _, event ->
            onContentTouch(event.x.toInt(), event.y.toInt(), row)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    onTouchUp = false
                    touchPointF.set(event.x, event.y)
                }
                MotionEvent.ACTION_UP -> return@setOnTouchListener onTouchUp
            }
            return@setOnTouchListener false
        }

        // For example, a touch at (30, 40) in a body at window position (100, 500) becomes (130,
        // 540). The holder's select-all is tried before the item listener.
        body.setOnLongClickListener {
            val locations = IntArray(2)
            body.getLocationInWindow(locations)
            touchPointF.offset(locations[0].toFloat(), locations[1].toFloat())
            val result =
                onContentLongClick(touchPointF.x.toInt(), touchPointF.y.toInt()) || (mMessageItemListener?.onMessageLongClick(
                    mAdapter,
                    itemView,
                    touchPointF,
                    row,
                    adapterPosition
                )
                    ?: false)
            onTouchUp = true
            result
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)

        // Releasing the previous row's stock subscription and helper first keeps a late stock
        // result from setting that row's text here.
        disposable?.dispose()
        textHelper?.destroy()
        setupSelectableText(row)
        bodyView.maxWidth = maxContentWidth(row, message)
        val textualDisplay = EventDisplay(mContext, row.event, row.roomState)
        var content: Spannable = SpannableString.valueOf(textualDisplay.textualDisplay)
        val event = row.event
        // Failures with UNKNOWN_INBOUND_SESSION_ID get a key request link unless the adapter's
        // requested set already holds the session. With any other error state a recorded session
        // id is removed, so a later failure of that session offers the link again.
        if (event.type == "m.room.encrypted") {
            val sessionId = event.getSessionId()
            val cryptoError = row.event.cryptoError
            if (sessionId != null && cryptoError?.errcode == "UNKNOWN_INBOUND_SESSION_ID") {
                val spannable = SpannableContext()
                if (!mAdapter.getKeyRequestedSessionIds().contains(sessionId)) {
                    content =
                        (spannable.plus(
                        spannable.plus(spannable.unaryPlus(content), "\n"),
                        spannable.click({
                            // The id is recorded before updateRow rebinds the row, so the rebind
                            // finds it and drops the link, and rows of that session bound later
                            // show none either.
                            mAdapter.getKeyRequestedSessionIds().add(sessionId)
                            mSession.crypto.requestKeysForEvent(row.event)
                            mContext.alert { }.show()
                            mAdapter.updateRow(row)
                        }, supplier = StringSupplier.instance)))
                }
            } else {
                if (sessionId != null && mAdapter.getKeyRequestedSessionIds().contains(sessionId)) {
                    mAdapter.getKeyRequestedSessionIds().remove(sessionId)
                }
            }
        }

        val service =
            FinoChatSDKCoreClient.getInstance().finoLicenseService()
        // Runs only when the stock plugin feature is on and flag 1 is set. Spans are added to
        // content off the main thread. Unless the message is markdown, the text is then set again
        // on the main thread, its links rewrapped and its color markup applied.
        if (service.feature.isKeyboardStockPlugin && hasFlag(message, 1)) {
            // The lookup is keyed by the event id, and a failure is only logged, leaving the text
            // set at the end of onBind unchanged.
            disposable = StockManager.findStocks(row.event.eventId, content).map(
                StockMarkSpanner(
                    this,
                    content,
                    row
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (message.format != "markdown") {
                        bodyView.text = content
                        applyUrlSpans(bodyView, row)
                        applyColorMarkup(bodyView, message)
                    }
                }, StockErrorLogger.instance)
        }

        // Only "#" signals get a span. Each start and end must lie within content, including any
        // appended key request text, or setSpan throws. Unlike the stock spans, these are set
        // before the text is shown below.
        val signals = message.signals
        signals?.forEach {
            val type = it.type
            if (type == "#") {
                //房间快捷进入span
                content.setSpan(
                    SignalClickSpan(
                        it,
                        this,
                        content
                    ), it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // A recycled holder may still carry the link mask from a plain-text bind, so it is reset
        // to 0 here. markwon renders content as a plain string, and the URL and color steps below
        // do not run.
        if (message.format == "markdown") {
            bodyView.autoLinkMask = 0
            mContext.markwon().setMarkdown(bodyView, content.toString())

        } else {
            // The mask is set before the text because Linkify runs when the text is set, and the
            // URL spans it adds are then rewrapped.
            bodyView.autoLinkMask = Linkify.EMAIL_ADDRESSES or Linkify.WEB_URLS
            bodyView.text = content
            applyUrlSpans(bodyView, row)
            applyColorMarkup(bodyView, message)
        }
    }

    /**
     * Cancels the selection in the holder the adapter last recorded, selects all text here and
     * records this holder. It always returns true, so the long press counts as handled.
     */
    override fun onContentLongClick(x: Int, y: Int): Boolean {
        mAdapter.getSelectedTextHolder()?.textHelper?.cancelSelect()
        textHelper?.showSelectAll()
        mAdapter.setSelectedTextHolder(this)
        return true
    }

    override fun onContentTouch(x: Int, y: Int, row: MessageRow) {
        textHelper?.setPosition(x, y)
    }
}
