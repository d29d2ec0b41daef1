package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.core.adapter.MessageAdapter
import com.syvonix.finochatmessage.core.adapter.listener.MessageItemListener
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.db.MXMediasCache
import org.matrix.androidsdk.rest.model.Event
import org.matrix.androidsdk.rest.model.message.Message

/** A message row of MessageAdapter: set up once by init, then bound to a row by onBind. */
abstract class BaseMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mContext: Context = itemView.context
    lateinit var mAdapter: MessageAdapter
    lateinit var mSession: MXSession
    lateinit var mMediasCache: MXMediasCache
    var mMessageItemListener: MessageItemListener? = null
    lateinit var mUserId: String
    /** The adapter's row kind (MessageAdapter.TYPE_*), e.g. 1 image, 5 video. */
    var rowType = 0
    private var row: MessageRow? = null

    open fun init(adapter: MessageAdapter, session: MXSession, mediasCache: MXMediasCache, listener: MessageItemListener?): BaseMessageViewHolder {
        mAdapter = adapter
        mSession = session
        mMediasCache = mediasCache
        mMessageItemListener = listener
        mUserId = session.myUserId
        return this
    }

    open fun onBind(row: MessageRow, message: Message) {
        this.row = row
    }

    /** Whether the bound row was sent by the signed-in user. */
    fun isSender(): Boolean = row?.event?.let { isSender(it) } ?: false

    fun isSender(event: Event): Boolean = event.sender == mUserId
}
