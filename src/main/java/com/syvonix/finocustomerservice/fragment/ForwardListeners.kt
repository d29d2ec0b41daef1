/*
 * Click handlers and layout callbacks for forward-feed rows. Image taps open the media viewer
 * through showImages, and link taps open the web view. Every tap also sends StatisticsManager a
 * click event with the item's id and title. The three cover listeners share showCover and behave
 * identically. The two runnables share showFullTextIfClipped, which depends on the text view
 * having been laid out, since its line count is 0 before layout.
 */
package com.syvonix.finocustomerservice.fragment

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedLink
import com.syvonix.finocustomerservice.model.FeedMedia
import com.syvonix.finocustomerservice.utils.FieldValidator
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData

/** Shows the images full size in the viewer, from the one at index. */
internal fun showImages(activity: Activity, images: List<FeedMedia>, index: Int) {
    // Each image becomes a MediaViewerData of kind 1 with the image URL built without width or
    // height.
    val data = images.mapTo(ArrayList(images.size)) { MediaViewerData(1, FieldValidator.buildImageUrl(it.netdiskId)) }
    // index picks the image shown first; the app's cache directory path is passed to the viewer.
    MediaViewerActivity.start(activity, data, index, null, activity.cacheDir.absolutePath)
}

/** A tap on a feed row's cover image: the cover full size. */
private fun showCover(v: View, image: FeedMedia, item: FeedContent) {
    // The view's context is cast to Activity, so a context that is not an Activity throws
    // ClassCastException.
    showImages(v.context as Activity, listOf(image), 0)
    // Cover and grid taps report the same event name.
    StatisticsManager.onEvent("click", "discover_forward_pic", "id" to item.id, "title" to (item.title ?: ""))
}

internal class RichClickListener(private val image: FeedMedia, private val item: FeedContent) : View.OnClickListener {
    override fun onClick(v: View) = showCover(v, image, item)
}

internal class FeedCoverClickListener(private val image: FeedMedia, private val item: FeedContent) : View.OnClickListener {
    override fun onClick(v: View) = showCover(v, image, item)
}

internal class IndustryClickListener(private val image: FeedMedia, private val item: FeedContent) : View.OnClickListener {
    override fun onClick(v: View) = showCover(v, image, item)
}

/** A tap on a link card: the link in the web view. */
internal class LinkClickListener(private val link: FeedLink, private val item: FeedContent) : View.OnClickListener {
    override fun onClick(v: View) {
        WebViewActivity.start(v.context, link.url, link.title)
        // The web view is started before the event is recorded; a null item title is sent as an
        // empty string.
        StatisticsManager.onEvent("click", "discover_forward_link", "id" to item.id, "title" to (item.title ?: ""))
    }
}

/** A tap on the image grid: the item's images from the first. */
internal class ImagesClickListener(private val item: FeedContent) : View.OnClickListener {
    override fun onClick(v: View) {
        // Uses the images of the item's first content entry: an item with no contents throws an
        // index error, and a null image list becomes empty.
        showImages(v.context as Activity, item.contents[0].data.images.orEmpty(), 0)
        StatisticsManager.onEvent("click", "discover_forward_pic", "id" to item.id, "title" to (item.title ?: ""))
    }
}

/** After layout: "全文" only when the text fills tv_content's lines. */
private fun showFullTextIfClipped(holder: BaseAdapter.ViewHolder, item: FeedContent) {
    val content = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content)
    // The label needs non-empty text and a line count at least maxLines; text that exactly fills
    // maxLines also shows it. For example, with maxLines 3, three lines show the label.
    holder.itemView.findViewById<TextView>(R.id.tv_full).visibility =
            if (!item.text.isNullOrEmpty() && content.lineCount >= content.maxLines) View.VISIBLE else View.GONE
}

internal class ImagesPostRunnable(private val holder: BaseAdapter.ViewHolder, private val item: FeedContent) : Runnable {
    override fun run() = showFullTextIfClipped(holder, item)
}

internal class TimelinePostRunnable(private val holder: BaseAdapter.ViewHolder, private val item: FeedContent) : Runnable {
    override fun run() = showFullTextIfClipped(holder, item)
}
