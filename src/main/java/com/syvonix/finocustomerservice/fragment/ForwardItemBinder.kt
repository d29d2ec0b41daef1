/*
 * Binds one forwarded feed entry into a list row. It fills the title, text, forward count and
 * time, then picks a layout for the media frame from the type of the first content entry (rich
 * text, link, image, video or industry). Covers load through Glide, and the click handlers open a
 * web page, an applet, the media viewer or dedicated listener objects. The fragment supplies cover
 * sizing, the image grid adapter, the forward action and the host activity; the RecyclerView is
 * used only for its context. Some visibility choices are posted to run after layout, when line
 * counts and sizes are known.
 */
package com.syvonix.finocustomerservice.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.EvenItemDecoration
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.utils.FieldValidator
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedContentDetail
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import org.jetbrains.anko.dip

/**
 * Implements a function type, so an instance can be handed to the adapter as its bind callback;
 * the position argument is never read in the body.
 */
internal class ForwardItemBinder(
        private val recyclerView: RecyclerView,
        private val discoverFragment: DiscoverFragment) : (BaseAdapter.ViewHolder, FeedContent, Int) -> Unit {
    /**
     * Rows are recycled, so each branch that finds its data present sets iv_play, rl_link,
     * rv_image and iv_feed explicitly; a view left untouched keeps whatever the previous item
     * bound into it.
     */
    override fun invoke(viewHolder: BaseAdapter.ViewHolder, item: FeedContent, position: Int) {
        with(viewHolder.itemView) {
            findViewById<AppCompatTextView>(R.id.tv_title).text = item.title
            // The text is assigned before the visibility check, so a null or empty title clears
            // the old text and hides the view in one bind.
            findViewById<AppCompatTextView>(R.id.tv_title).visibility = if (!item.title.isNullOrEmpty()) View.VISIBLE else View.GONE
            findViewById<AppCompatTextView>(R.id.tv_content).text = item.text
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = if (!item.text.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Hidden only when referNo is exactly 0; for example, referNo 3 shows the label with 3
            // in it.
            findViewById<TextView>(R.id.tv_share).text = "已转发${item.referNo}次"
            findViewById<TextView>(R.id.tv_share).visibility = if (item.referNo != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // auditTime wins whenever it is non-null; updateAt is used only as a fallback.
            findViewById<TextView>(R.id.tv_time).text = FieldValidator.formatTime(item.auditTime
                    ?: item.updateAt)
            // Non-empty contents open the media frame; a null or empty list goes to the else
            // branch, which hides the frame.
            if (!item.contents.isNullOrEmpty()) {
                findViewById<FrameLayout>(R.id.fl_content).visibility = View.VISIBLE
                // At click time a link entry opens its URL in WebViewActivity, and every other
                // type opens the forward-detail page of the adviser_zone applet. If the link data
                // is null, nothing opens, but the statistics event below is still logged.
                findViewById<TextView>(R.id.tv_full).setOnClickListener {
                    if (!item.contents.isNullOrEmpty() && item.contents[0].type == FeedContentDetail.TYPE_LINK) {
                        val link = item.contents[0].data.link
                        if (link != null) {
                            WebViewActivity.start(recyclerView.context, link.url)
                        }
                    } else {
                        // Without a current session, fcid is sent empty rather than omitted.
                        val query = "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId
                                ?: ""}&id=${item.id}&from=FORWARD_LIST&version=${item.version}"
                        recyclerView.context.startApplet("adviser_zone",
                                "/pages/forward/forward-detail", query)
                    }
                    // The event carries the item id and the title, with a null title sent as an
                    // empty string.
                    StatisticsManager.onEvent("click",
                            "discover_forward_fulltext", "id" to item.id, "title" to (item.title
                            ?: ""))
                }

                // Only the first entry of contents is rendered.
                val content = item.contents[0]
                // The when has no else branch, so a type outside these five leaves the media views
                // exactly as the previous bind left them.
                when (content.type) {
                    FeedContentDetail.TYPE_RICH_TEXT -> {
                        val richText = content.data.rich
                        if (richText != null) {
                            // The full-text entry appears only when the item has text to expand.
                            findViewById<TextView>(R.id.tv_full).visibility = if (!item.text.isNullOrEmpty()) View.VISIBLE else View.GONE
                            findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_link).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_feed).visibility = View.VISIBLE
                            val image = richText.cover
                            // The ratio is height over width as a float; for example, a 600×800
                            // cover gives 0.75.
                            discoverFragment.applyCoverRatio(viewHolder, image.height.toFloat() / image.width)
                            findViewById<ImageView>(R.id.iv_feed).let {
                                Glide.with(it)
                                        .load(FieldValidator.buildImageUrl(image.netdiskId, image.width, image.height))
                                        .apply(ImageOptions.chatPreviewOptions)
                                        .into(it)
                            }
                            // The listener is given both the cover image and the whole item.
                            findViewById<ImageView>(R.id.iv_feed).setOnClickListener(RichClickListener(image, item))
                        }
                    }
                    FeedContentDetail.TYPE_LINK -> {
                        val link = content.data.link
                        if (link != null) {
                            // A link with a cover is shown like the other cover types; a link
                            // without one falls through to the compact link card.
                            if (link.cover != null) {
                                findViewById<TextView>(R.id.tv_full).visibility = if (!item.text.isNullOrEmpty()) View.VISIBLE else View.GONE
                                findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_link).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_feed).visibility = View.VISIBLE
                                val image = link.cover
                                discoverFragment.applyCoverRatio(viewHolder, image.height.toFloat() / image.width)
                                findViewById<ImageView>(R.id.iv_feed).let {
                                    Glide.with(it)
                                            .load(FieldValidator.buildImageUrl(image.netdiskId, image.width, image.height))
                                            .apply(ImageOptions.chatPreviewOptions)
                                            .into(it)
                                }
                                // The same cover layout as rich text, but with a link-specific
                                // click listener.
                                findViewById<ImageView>(R.id.iv_feed).setOnClickListener(FeedCoverClickListener(image, item))
                            } else {
                                // In the link-card layout tv_full is hidden even when the item has
                                // text, unlike the cover layout above.
                                findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_link).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_full).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_feed).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_link_title).text = link.title
                                findViewById<TextView>(R.id.tv_link_content).text = link.description
                                findViewById<ImageView>(R.id.iv_link).let {
                                    Glide.with(it)
                                            .load("${ServiceFactory.getInstance().options.apiURLTrimmed}/statics/images/adviser_zone/share_link.png")
                                            .apply(ImageOptions.chatPreviewOptions)
                                            .into(it)
                                }
                                // Only the card area responds to clicks here; iv_feed is hidden in
                                // this layout.
                                findViewById<RelativeLayout>(R.id.rl_link).setOnClickListener(LinkClickListener(link, item))
                            }
                        }
                    }
                    FeedContentDetail.TYPE_IMAGE -> {
                        val images = content.data.images
                        // The runnable is posted before the images list is checked, so it runs
                        // after layout even when the list is null or empty.
                        post(ImagesPostRunnable(viewHolder, item))
                        if (!images.isNullOrEmpty()) {
                            // One image gets the full-width cover; two or more go into a
                            // three-column grid.
                            if (images.size == 1) {
                                findViewById<ImageView>(R.id.iv_feed).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_link).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE
                                val image = images[0]
                                discoverFragment.applyCoverRatio(viewHolder, image.height.toFloat() / image.width)
                                findViewById<ImageView>(R.id.iv_feed).let {
                                    Glide.with(it)
                                            .load(FieldValidator.buildImageUrl(image.netdiskId, image.width, image.height))
                                            .apply(ImageOptions.chatPreviewOptions)
                                            .into(it)
                                }
                                findViewById<ImageView>(R.id.iv_feed).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The viewer receives a single entry whose leading
                                        // argument is 1, and it opens at index 0.
                                        val data = ArrayList<MediaViewerData>(1)
                                        data.add(MediaViewerData(1, FieldValidator.buildImageUrl(image.netdiskId)))
                                        MediaViewerActivity.start(
                                                discoverFragment.activity!!,
                                                data, 0,
                                                null,
                                                recyclerView.context.cacheDir.absolutePath
                                        )
                                        // Logged after the viewer has been started, with the same
                                        // id/title pair as the full-text event.
                                        StatisticsManager.onEvent("click",
                                                "discover_forward_pic", "id" to item.id, "title" to (item.title
                                                ?: ""))
                                    }
                                })
                            } else {
                                findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rl_link).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv_image).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_feed).visibility = View.GONE
                                // A fresh ImageAdapter is created on every bind, so the grid never
                                // shows the previous item's images.
                                val adapter = discoverFragment.ImageAdapter()
                                findViewById<RecyclerView>(R.id.rv_image).run {
                                    // The layout manager is replaced on each bind with a vertical
                                    // three-column grid.
                                    layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                                    // A recycled RecyclerView keeps its decorations, so the
                                    // spacing is added only while the count is 0; otherwise each
                                    // rebind would stack another 5dp gap.
                                    if (itemDecorationCount == 0) addItemDecoration(EvenItemDecoration(context.dip(5), 3))
                                    this.adapter = adapter
                                    adapter.setImages(images)
                                }
                                // The listener is set on the grid view itself and receives only
                                // the item.
                                findViewById<RecyclerView>(R.id.rv_image).setOnClickListener(ImagesClickListener(item))
                            }
                        }
                    }
                    FeedContentDetail.TYPE_VIDEO -> {
                        val video = content.data.video
                        // For video, "full text" is offered only when the content text reaches
                        // maxLines. Decided after layout, as tv_content has no lineCount before it.
                        post {
                            // For example, with maxLines 3, text that wraps to 3 lines shows
                            // tv_full, while 2 lines hides it. The post sits outside the null
                            // check, so it also runs when video is null.
                            findViewById<TextView>(R.id.tv_full).visibility = if (!item.text.isNullOrEmpty() && findViewById<AppCompatTextView>(R.id.tv_content).lineCount >= findViewById<AppCompatTextView>(R.id.tv_content).maxLines) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                        if (video != null) {
                            findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_link).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_feed).visibility = View.VISIBLE
                            // The cover ratio comes from the video's own width and height.
                            discoverFragment.applyCoverRatio(viewHolder, video.height.toFloat() / video.width)
                            findViewById<ImageView>(R.id.iv_feed).let {
                                Glide.with(it)
                                        .load(FieldValidator.buildImageUrl(video.netdiskId, video.width, video.height))
                                        .apply(ImageOptions.chatPreviewOptions)
                                        .into(it)
                            }
                            findViewById<ImageView>(R.id.iv_feed).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val data = ArrayList<MediaViewerData>(1)
                                    // The leading argument here is 2, where the single-image
                                    // handler passes 1.
                                    data.add(MediaViewerData(2, FieldValidator.buildImageUrl(video.netdiskId)))
                                    MediaViewerActivity.start(
                                            discoverFragment.activity!!,
                                            data, 0,
                                            null,
                                            recyclerView.context.cacheDir.absolutePath
                                    )
                                    // This logs the same event name as the single-image click, so
                                    // the two clicks share one statistic.
                                    StatisticsManager.onEvent("click",
                                            "discover_forward_pic", "id" to item.id, "title" to (item.title
                                            ?: ""))
                                }
                            })
                        }
                    }
                    FeedContentDetail.TYPE_INDUSTRY -> {
                        val industry = content.data.industry
                        if (industry != null) {
                            findViewById<TextView>(R.id.tv_full).visibility = if (!item.text.isNullOrEmpty()) View.VISIBLE else View.GONE
                            findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_link).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_feed).visibility = View.VISIBLE
                            // Industry entries use their cover image the same way the rich-text
                            // branch does.
                            val image = industry.cover
                            discoverFragment.applyCoverRatio(viewHolder, image.height.toFloat() / image.width)
                            findViewById<ImageView>(R.id.iv_feed).let {
                                Glide.with(it)
                                        .load(FieldValidator.buildImageUrl(image.netdiskId, image.width, image.height))
                                        .apply(ImageOptions.chatPreviewOptions)
                                        .into(it)
                            }
                            // The listener is given the industry cover and the whole item.
                            findViewById<ImageView>(R.id.iv_feed).setOnClickListener(IndustryClickListener(image, item))
                        }
                    }
                }
            } else {
                // Hiding the frame alone leaves the inner media views as they were; they stay out
                // of sight because their parent is gone.
                findViewById<FrameLayout>(R.id.fl_content).visibility = View.GONE
                if (item.type == FeedContent.TIMELINE) {
                    // For timeline entries, the tv_full decision is posted to TimelinePostRunnable
                    // to run after layout instead of being made here.
                    post(TimelinePostRunnable(viewHolder, item))
                } else {
                    // Non-timeline entries without contents show full text whenever the item has
                    // text.
                    findViewById<TextView>(R.id.tv_full).visibility = if (item.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
            // Set on every bind, whatever the content type. The fragment receives the item and the
            // tv_share view.
            findViewById<TextView>(R.id.tv_attract).setOnClickListener {
                discoverFragment.forward(item, findViewById(R.id.tv_share))
            }
        }
    }
}
