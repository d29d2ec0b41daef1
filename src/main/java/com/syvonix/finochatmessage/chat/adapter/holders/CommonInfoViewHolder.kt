/*
 * Binds the shared frame around one chat message row: the date header, avatar and sender name,
 * bubble background, progress, resend and cancel-upload icons, read receipt and multi-select
 * checkbox. Subclasses supply the message body inside msgContentView and hook into its clicks.
 * onBind drives everything: it sets the header from timestamps, lays out the container one way for
 * full-width messages and another for bubbles, then wires listeners, progress, resend/cancel and
 * selection in that order. Selection lives in the adapter's selected-rows list, which selectItem
 * keeps in conversation order. blingbling briefly swaps in an animated bubble and puts the
 * original background back when the animation ends.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.components.text.chatTs2String
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.custom.BubbleDrawable
import com.syvonix.finochat.modules.custom.BubbleShape
import com.syvonix.finochat.modules.custom.InterceptTouchRelativeLayout
import com.syvonix.finochat.modules.custom.bubbleDrawable
import com.syvonix.finochat.modules.custom.bubbleStateListDrawable
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.externalMark
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.RoomMember
import org.matrix.androidsdk.rest.model.message.AudioMessage
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.rest.model.message.ProductMessage

/**
 * Concrete holders override the open hooks (isLoading, onItemClick, onContentTouch,
 * onContentLongClick, the bubble methods and maxContentWidth), while onBind keeps the common
 * layout.
 */
@Keep
abstract class CommonInfoViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    companion object {
        /**
         * 180000 ms. A gap larger than this between this event and the previous row, or between
         * the last row and now, shows the date header.
         */
        private const val MESSAGE_TIMESTAMP_SPAN = 3 * 60 * 1000 //ms
        /**
         * Upper bound on the adapter's selected rows, enforced only in selectItem.
         */
        private const val SELECTED_ROW_LIMIT_COUNT = 50
    }

    protected var date: TextView = itemView.findViewById(R.id.msg_header_date)

    protected var avatar: ImageView = itemView.findViewById(R.id.avatar)
    protected var username: TextView? = itemView.findViewById(R.id.username)

    protected var msgContentView: View = itemView.findViewById(R.id.msg_body)
    private val pbLoading: ProgressBar? = itemView.findViewById(R.id.pb_loading)
    private val readReceipt: TextView = itemView.findViewById(R.id.read_receipt)
    private val icResend: ImageView? = itemView.findViewById(R.id.ic_resend)
    private val icCancelUpload: ImageView? = itemView.findViewById(R.id.ic_cancel_upload)
    private val cbSelect: CheckBox = itemView.findViewById(R.id.cb_select)

    private val external: TextView? = itemView.findViewById(R.id.external)

    /**
     * Filled by initMsgBubbleColor during binding. blingbling and the bubble background read
     * these, so they must be set before either runs.
     */
    protected var bubbleColor = 0
    protected var bubbleStrokeColor = 0
    /**
     * Shared by the click listener and the delayed single-click runnable. It is true only between
     * a first tap and either the second tap or the delayed single click.
     */
    protected var doubleClick = false
    /**
     * Returned from the touch listener on ACTION_UP. The long-click handler sets it true so that
     * UP is consumed.
     */
    protected var onTouchUp = true
    protected var showPressEffect = true
    /**
     * 0.3 dp converted to pixels once, when the holder is built.
     */
    protected var bubbleStrokeWidth = itemView.context.dip(0.3f)


    /**
     * Together with hasContent in showMultiSelect, this decides which messages can be checked.
     * Every type listed here is also in hasContent, so the effective set is this list. For
     * example, m.webview passes hasContent but returns false here, so its checkbox stays disabled.
     */
    private fun isSelectable(msgType: String): Boolean {
        return when (msgType) {
            "m.file",
            "m.text",
            "m.alert",
            "m.audio",
            "m.emote",
            "m.image",
            "m.video",
            "m.combine_forward",
            "m.url",
            "m.location" -> true
            else -> false
        }
    }


    /**
     * When the message is sent on behalf of someone (proxy_for) and that proxy has a non-empty
     * avatar_url, its avatar is loaded directly. Otherwise the sender's own avatar is loaded by
     * user id.
     */
    private fun setAvatar(message: Message, userId: String) {
        if (message.proxy_for == null || message.proxy_for.avatar_url.isEmpty()) {
            ImageLoaders.userAvatarLoader().loadByUserId(mContext, userId, avatar)
        } else {
            Glide.with(mContext).load(message.proxy_for.avatar_url ?: "")
                    .apply(ImageOptions.userAvatarOptions)
                    .into(avatar)
        }
    }

    /**
     * Runs only for the user's own messages. The icon shows while media is uploading and the event
     * cannot be resent; a resendable event gets the resend icon instead.
     */
    private fun showCancelUpload(event: Event) {
        val isUpload = event.isUploadingMedias(ServiceFactory.getInstance().sessionManager.mediaCache)
        val canBeResent = event.canBeResent()
        icCancelUpload?.visibility = if (isUpload && !canBeResent) View.VISIBLE else View.GONE
        if (isUpload) {
            // The position passed to the listener is read when the tap happens, not when the row
            // is bound.
            icCancelUpload?.setOnClickListener {
                mMessageItemListener?.onMessageAction(mAdapter, event, "", R.id.cancel_upload,
                        adapterPosition)
            }
        }
    }

    /**
     * Lets a subclass force the spinner on, whatever the sending state.
     */
    protected open fun isLoading(): Boolean {
        return false
    }

    /**
     * For the user's own message, the spinner shows while sending but not while media is
     * uploading. That case is covered by the cancel-upload icon instead.
     */
    private fun showLoading(event: Event) {
        pbLoading?.visibility = when {
            isSender(event) && event.isSending && !event.isUploadingMedias(ServiceFactory.getInstance().sessionManager.mediaCache) -> View.VISIBLE
            isLoading() -> View.VISIBLE
            else -> View.GONE
        }

    }

    /**
     * When the license feature is off, this returns without touching the view, so it keeps its
     * layout or previous visibility. Otherwise a receipt appears only on the adapter's last row,
     * and only once the event is sent.
     */
    private fun showReadReceipt(row: MessageRow) {
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
        if (!feature.isReadStatus()) return
        if (row != mAdapter.lastRow || !row.event.isSent) {
            readReceipt.visibility = View.GONE
            return
        }
        readReceipt.visibility = View.VISIBLE
        val roomState = row.roomState
        readReceipt.setTextColor(if (roomState.is_direct) {
            Color.parseColor("#4d030d1e")
        } else {
            mContext.attrColor(R.attr.TP_color_normal)
        })

        // Direct rooms show fixed text. Group rooms count the members who have read the event,
        // leaving out the sender and bots.
        if (roomState.is_direct) {
            readReceipt.setText(R.string.read_receipt)
        } else {
            val store = mSession.dataHandler.store
            val receipts = store.getEventReceipts(roomState.roomId, row.event.eventId, false, true)
            val otherReceipts = receipts.filter { it.userId != row.event.sender && !it.userId.isBot() }
            val list = store.getRoom(row.roomState.roomId).joinedMembers.filter { !it.userId.isBot() }
            val size = list.size
            // The sender is one of the joined non-bot members, hence the +1. Example: with 5 such
            // members, 4 other readers gives the all-read text, while 3 readers gives the format
            // string with 3.
            readReceipt.text = if (size == otherReceipts.size + 1) mContext.getString(R.string.sdk_common_read_receipt_all_read) else
                mContext.getString(R.string.read_receipt_format, otherReceipts.size)
            readReceipt.setOnClickListener {
                // The tap is forwarded only when at least one other member has read the event.
                if (otherReceipts.isNotEmpty())
                    mMessageItemListener!!.onReadReceiptClick(mUserId, roomState.roomId,
                            row.event.eventId, row.event.sender)
            }
        }
    }


    /**
     * Runs only for own messages; the listener dispatches resend_message with the position read at
     * tap time.
     */
    private fun showResend(event: Event) {
        val canBeResent = event.canBeResent()
        icResend?.visibility = if (canBeResent) View.VISIBLE else View.GONE
        if (canBeResent) {
            icResend?.setOnClickListener {
                mMessageItemListener?.onMessageAction(mAdapter, event, "", R.id.resend_message, adapterPosition)
            }
        }
    }


    private fun showMultiSelect(row: MessageRow, message: Message) {
        // The checkbox shows only in select mode, but its enabled and checked state is computed
        // either way.
        cbSelect.visibility = if (mAdapter.isSelectMode()) View.VISIBLE else View.GONE

        val hasContent = when (message.msgtype) {
            "m.file",
            "m.text",
            "m.alert",
            "m.audio",
            "m.emote",
            "m.image",
            "m.video",
            "m.url",
            "m.location",
            "m.webview",
            "fc.applet",
            "m.swan.product",
            "m.combine_forward" -> true
            else -> false
        }

        // Checkable only if both type lists accept the msgtype and the message does not carry flag
        // 2.
        cbSelect.isEnabled = hasContent && !hasFlag(message, 2) && isSelectable(message.msgtype)

        (itemView as InterceptTouchRelativeLayout).setInterceptTouchEvent(mAdapter.isSelectMode())

        if (!mAdapter.isSelectMode()) {
            // Outside select mode the row listener is cleared and the row made non-clickable, so
            // taps reach the content instead of toggling selection.
            this.itemView.setOnClickListener(null)
            (this.itemView as InterceptTouchRelativeLayout).isClickable = false
        } else {
            this.itemView.setOnClickListener {
                selectItem(row)
            }
        }

        // Restored from the adapter's list because a recycled holder may still show another row's
        // check.
        cbSelect.isChecked = mAdapter.getSelectedRows().contains(row)
    }

    /**
     * Toggles first, then checks the limit. If the toggle selected the row while 50 are already
     * chosen, it shows a toast, undoes the check and stops. Example: with 50 selected, tapping a
     * 51st row leaves the list at 50. Unchecking is always allowed. A disabled checkbox ignores
     * the call.
     */
    fun selectItem(row: MessageRow) {
        if (!cbSelect.isEnabled) return

        cbSelect.isChecked = !cbSelect.isChecked
        if (cbSelect.isChecked && mAdapter.getSelectedRows().size >= SELECTED_ROW_LIMIT_COUNT) {
            Toast.makeText(mContext, "最多勾选50条消息", Toast.LENGTH_SHORT).show()
            cbSelect.isChecked = false
            return
        }

        if (cbSelect.isChecked) {
            mAdapter.getSelectedRows().add(row)
        } else {
            mAdapter.getSelectedRows().remove(row)
        }
        val list = mAdapter.getSelectedRows()
        // Keeps the selected list ordered by each row's index in getRows, so listeners see the
        // conversation order rather than tap order.
        if (list.size > 1) {
            list.sortBy {
                mAdapter.getRows().indexOf(it)
            }
        }
        mMessageItemListener?.onSelectionChanged(mAdapter.getSelectedRows())
    }


    protected open fun onItemClick(row: MessageRow, message: Message) {

    }

    /**
     * Called with view-relative coordinates for every touch event on the content, before the event
     * is handled.
     */
    protected open fun onContentTouch(x: Int, y: Int, row: MessageRow) {
    }

    /**
     * Receives window coordinates. Returning true consumes the long press before the item listener
     * is asked.
     */
    protected open fun onContentLongClick(x: Int, y: Int): Boolean {
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    open fun addContentListener(row: MessageRow, roomMember: RoomMember, message: Message) {
        avatar.setOnClickListener {
            mMessageItemListener?.onAvatarClick(this.itemView, roomMember, message.proxy_for)
        }

        avatar.setOnLongClickListener {
            mMessageItemListener?.onAvatarLongClick(this.itemView, roomMember) ?: false
        }

        msgContentView.run {
            lateinit var singleClick: Runnable
            val listener = View.OnClickListener {
                // A second tap while doubleClick is set cancels the pending single click and
                // reports a double click instead.
                if (doubleClick) {
                    removeCallbacks(singleClick)
                    doubleClick = false
                    mMessageItemListener?.onContentDoubleClick(this@run, row)
                } else {
                    doubleClick = true
                    // Only text, audio and product messages wait 300 ms for a possible second tap.
                    // Other types run the single click at once, which clears doubleClick, so they
                    // never produce a double click.
                    if (isTextMessage(message) || message is AudioMessage || message is ProductMessage) {
                        postDelayed(singleClick, 300)
                    } else {
                        singleClick.run()
                    }
                }
            }
            // Declared lateinit above so the listener can refer to it. It is assigned before
            // setOnClickListener, so every click sees it set.
            singleClick = Runnable {
                doubleClick = false
                // The subclass hook runs before the item listener is notified.
                this@CommonInfoViewHolder.onItemClick(row, message)
                mMessageItemListener?.onItemClick(mAdapter, this@CommonInfoViewHolder, this@run, row, adapterPosition)
            }
            setOnClickListener(listener)

            val pressPoint = PointF()
            // On DOWN, pressPoint holds the press point relative to this view and onTouchUp goes false.
            // The long-click handler sets it true, so the following UP is consumed and a long
            // press does not also deliver a click.
            setOnTouchListener { _, event ->
                onContentTouch(event.x.toInt(), event.y.toInt(), row)
                // DOWN returns false so the view's own click and long-click detection still runs.
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        onTouchUp = false
                        pressPoint.set(event.x, event.y)
                        false
                    }
                    MotionEvent.ACTION_UP -> onTouchUp
                    else -> false
                }
            }
            setOnLongClickListener {
                val location = IntArray(2)
                getLocationInWindow(location)
                // Turns the view-relative press point into window coordinates in place. This
                // relies on every DOWN resetting pressPoint before the next long press.
                pressPoint.offset(location[0].toFloat(), location[1].toFloat())
                // Short-circuits: when the subclass returns true, the item listener is not called.
                val result = onContentLongClick(pressPoint.x.toInt(), pressPoint.y.toInt()) ||
                        mMessageItemListener?.onContentLongClick(mAdapter, this@CommonInfoViewHolder.itemView, pressPoint, row, adapterPosition) ?: false
                onTouchUp = true
                return@setOnLongClickListener result
            }
        }
    }

    protected open fun setBubbleStateListBackground(row: MessageRow, message: Message) {
        // The final flag is true only for m.text, m.alert and m.audio.
        msgContentView.background = bubbleStateListDrawable(mContext, bubbleColor, bubbleStrokeColor,
                bubbleStrokeWidth, isSender(), showPressEffect, message.msgtype == "m.text"
                || message.msgtype == "m.alert"
                || message.msgtype == "m.audio")
    }

    /**
     * Colors must be set first, because setBubbleStateListBackground reads bubbleColor and
     * bubbleStrokeColor.
     */
    protected open fun setMsgBubble(row: MessageRow, message: Message) {
        initMsgBubbleColor(row)
        setBubbleStateListBackground(row, message)
    }

    /**
     * Fill and stroke come from theme attributes chosen by whether the current user sent the
     * message.
     */
    protected open fun initMsgBubbleColor(row: MessageRow) {
        bubbleColor = mContext.attrColor(if (isSender()) R.attr.Bubble_Host_solid_color else R.attr.Bubble_Guest_solid_color)
        bubbleStrokeColor = mContext.attrColor(if (isSender()) R.attr.Bubble_Host_stroke_color else R.attr.Bubble_Guest_stroke_color)
    }


    /**
     * Screen width in pixels minus a dp margin. Full-width messages start at 10 dp, plus 13 if
     * resendable, 27 if sending and 48 in select mode; a sending message in select mode gives 85
     * dp. Other messages use 150 dp, or 182 dp in select mode, which is 546 px at density 3.
     */
    open fun maxContentWidth(row: MessageRow, msg: Message): Int {
        return mContext.resources.displayMetrics.widthPixels - mContext.dip(if (msg.fullwidth == true) {
            var value = 10
            if (row.event.canBeResent()) value += 13
            if (row.event.isSending) value += 27
            if (mAdapter.isSelectMode()) value += 48
            value
        } else {
            var value = 150
            if (mAdapter.isSelectMode()) value += 32
            value
        })
    }

    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)
        val event = row.event
        val position = adapterPosition
        // The spinner tint is applied again on every bind.
        pbLoading?.indeterminateDrawable?.tint(mContext.attrColor(R.attr.TP_color_normal))

        val originServerTs = event.originServerTs
        // The first row has no previous event, so the gap is measured from 0 and the header shows
        // for any timestamp over three minutes.
        val prevEvent = if (position > 0) mAdapter.getRow(position - 1).event else null
        // Header rules: a gap over three minutes from the previous row, the last row being over
        // three minutes old, or the previous row being a redaction. Example: previous at 10:00:00
        // and this at 10:02:30 gives 150000 ms and no header; at 10:03:01 it gives 181000 ms and a
        // header.
        if (originServerTs - (prevEvent?.originServerTs ?: 0L) > MESSAGE_TIMESTAMP_SPAN ||
                (originServerTs > 0 && adapterPosition == mAdapter.itemCount - 1
                        && System.currentTimeMillis() - originServerTs > MESSAGE_TIMESTAMP_SPAN) ||
                "m.room.redaction" == prevEvent?.type) {
            date.visibility = View.VISIBLE
            date.text = chatTs2String(mContext, originServerTs)
        } else {
            date.visibility = View.GONE
        }

        val roomState = row.roomState
        // Reset each bind, because the full-width branch hides the avatar and name on a holder
        // that may be reused.
        avatar.visibility = View.VISIBLE

        username?.let { it.isVisible = true }
        itemView.run {
            val containerChat = itemView.findViewById<LinearLayout>(R.id.msg_container)
            val params = containerChat.layoutParams as RelativeLayout.LayoutParams


            // The full-width branch may have added ALIGN_PARENT_END, so it is removed for bubble
            // layout. The full-width branch later overrides these 10 dp margins with 8 dp.
            if (isSender(event)) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                params.also { it.marginEnd = mContext.dip(10) }
            } else {
                params.also { it.marginStart = mContext.dip(10) }
            }

            if (message.fullwidth != true) {
                val userId = event.sender
                setAvatar(message, userId)

                if (!isSender(event)) {
                    // Names appear only on others' messages in group rooms. The proxy's display
                    // name wins over the sender's global one.
                    if (roomState.is_direct) username?.visibility = View.GONE else {
                        message.proxy_for?.run {
                            username?.text = display_name
                        } ?: kotlin.run { username?.text = RemarkManager.globalDisplayName(event.sender) }
                        externalMark(external, event.sender)
                    }
                }
                setMsgBubble(row, message)
                showReadReceipt(row)
            } else {
                // Full-width messages drop the avatar, name, external label and bubble. The user's
                // own ones are pinned to the end edge.
                avatar.visibility = View.GONE
                username?.let { it.isVisible = false }
                external?.text = ""

                if (isSender(event)) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    params.also { it.marginEnd = mContext.dip(8) }
                } else {
                    params.also { it.marginStart = mContext.dip(8) }
                }
            }
        }

        // Avatar and content listeners are attached only when the room state has a member entry
        // for the sender.
        val member = roomState.getMember(event.sender)
        member?.let {
            addContentListener(row, it, message)
        }

        showLoading(event)

        // The resend and cancel-upload icons are updated only for the user's own messages.
        if (isSender(event)) {
            showResend(event)
            showCancelUpload(event)
        }

        showMultiSelect(row, message)
    }

    /**
     * Draws a new bubble in the current colors and animates fill and stroke together towards the
     * highlight pair. With repeatCount 2 and REVERSE it plays forward, back and forward again,
     * 1000 ms each. Then the saved background returns.
     */
    fun blingbling() {
        val startSolidColor = Color.parseColor("#FFECCE")
        val startStrokeColor = Color.parseColor("#F5A623")
        val originalBg = msgContentView.background
        val bubbleDrawable = bubbleDrawable(mContext, bubbleColor, bubbleStrokeColor, bubbleStrokeWidth, isSender())
        msgContentView.background = bubbleDrawable
        // The listener changes colors on this shape directly, so it must be the one held by the
        // drawable now on screen.
        val bubbleShape = bubbleDrawable.shape as BubbleShape
        ValueAnimator.ofObject(ArgbPairEvaluator(ArgbEvaluator()), Pair(bubbleColor, bubbleStrokeColor),
                Pair(startSolidColor, startStrokeColor)).apply {
            repeatCount = 2
            repeatMode = ValueAnimator.REVERSE
            duration = 1000
            addUpdateListener(BubbleColorUpdateListener(bubbleShape, bubbleDrawable))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    msgContentView.background = originalBg
                }
            })
            start()
        }
    }

    /**
     * ArgbEvaluator handles one color, so fill and stroke are interpolated separately at the same
     * fraction and paired again. Its untyped result is cast back to Int.
     */
    internal class ArgbPairEvaluator(private val evaluator: ArgbEvaluator) : TypeEvaluator<Pair<Int, Int>> {
        override fun evaluate(fraction: Float, startValue: Pair<Int, Int>, endValue: Pair<Int, Int>): Pair<Int, Int> {
            val left = evaluator.evaluate(fraction, startValue.first, endValue.first) as Int
            val right = evaluator.evaluate(fraction, startValue.second, endValue.second) as Int
            return Pair(left, right)
        }
    }

    /**
     * Writes both animated colors into the shape, then invalidates the drawable so it redraws with
     * them.
     */
    internal class BubbleColorUpdateListener(val shape: BubbleShape, val drawable: BubbleDrawable) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val pair = animation.animatedValue as Pair<Int, Int>
            shape.setSolidColor(pair.first)
            shape.setStrokeColor(pair.second)
            drawable.invalidateSelf()
        }
    }
}
