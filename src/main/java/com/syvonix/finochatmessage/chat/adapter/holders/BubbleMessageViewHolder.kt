package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import org.matrix.androidsdk.listeners.IMXMediaUploadListener
import org.matrix.androidsdk.rest.model.Event

/** A media message in a bubble with an upload progress view for own messages. */
abstract class BubbleMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    var progressView: View? = null

    /** Shows the upload's progress while the media at url uploads, else hides the progress view. */
    protected fun bindUploadProgress(event: Event, url: String?) {
        updateUploadProgress(event, if (event.isSending) mMediasCache.getStatsForUploadId(url) else null)
    }

    protected open fun updateUploadProgress(event: Event, uploadStats: IMXMediaUploadListener.UploadStats?) {
        progressView?.visibility = if (uploadStats != null) View.VISIBLE else View.GONE
    }
}
