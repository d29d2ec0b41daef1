/*
 * Shows the discover page's forward feed in a RecyclerView built in code. orderApi.forwards()
 * supplies the items to a BaseAdapter with one row layout, bound by ForwardItemBinder, which
 * receives the list and this fragment. applyCoverRatio, forward and ImageAdapter each act on a
 * single row. forward reports a forward and shows the new count. All requests share one
 * CompositeDisposable, which is cleared when the view is destroyed so late answers no longer reach
 * old views.
 */
package com.syvonix.finocustomerservice.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedMedia
import com.syvonix.finocustomerservice.utils.FieldValidator
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.dip

/** The discover page's forward feed: the items the backend lists, each row drawn by ForwardItemBinder. */
class DiscoverFragment : Fragment() {
    /**
     * Holds the feed request and every refer request until onDestroyView.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(requireContext())
        // A view needs an id for the framework to save and restore its state, including the scroll
        // position.
        list.id = R.id.rv_forward
        // With nested scrolling off, a scrolling parent handles the page's scroll.
        list.isNestedScrollingEnabled = false
        list.layoutManager = LinearLayoutManager(context)
        val adapter = BaseAdapter<FeedContent>()
        adapter.item(R.layout.item_forward, { BaseAdapter.ViewHolder(it) }, ForwardItemBinder(list, this), filter = null)
        list.adapter = adapter
        // A failure is only logged, and the list stays empty.
        disposables.add(orderApi.forwards().asyncIO().subscribe({ adapter.setData(it) }, { Log.e(TAG, "forwards", it) }))
        return list
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the container usable if the fragment creates its view
        // again.
        disposables.clear()
        super.onDestroyView()
    }

    /** Fits the row's cover to the row's width at height/width = ratio. */
    fun applyCoverRatio(holder: BaseAdapter.ViewHolder, ratio: Float) {
        val cover = holder.itemView.findViewById<ImageView>(R.id.iv_feed)
        // The available width is the screen width minus the row's padding. A 1080 px screen with
        // 32 px on each side gives 1016, and ratio 0.75 then makes the cover 762 px tall.
        val width = resources.displayMetrics.widthPixels - holder.itemView.paddingLeft - holder.itemView.paddingRight
        // A NaN or infinite ratio, such as a division by zero yields, falls back to wrap content.
        cover.layoutParams.height = if (ratio.isFinite()) (width * ratio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        // Changing the layout params' field in place does not relayout on its own, so a layout is
        // requested.
        cover.requestLayout()
    }

    /** Forwards the item: the backend counts it, and the row's label shows the new count. */
    fun forward(item: FeedContent, share: TextView) {
        // The label changes only after the backend answers; on failure the error is logged and the
        // label is left as it was.
        disposables.add(orderApi.refer(item.id).asyncIO().subscribe({
            share.text = getString(R.string.feed_forwarded, it.referNo)
            share.visibility = View.VISIBLE
        }, { Log.e(TAG, "refer", it) }))
        // The statistics event is sent at once, whatever the request's outcome; a null title is
        // sent as an empty string.
        StatisticsManager.onEvent("click", "discover_forward_share", "id" to item.id, "title" to (item.title ?: ""))
    }

    /** The three-column grid of an item's images; a tap shows them from the one tapped. */
    inner class ImageAdapter : RecyclerView.Adapter<BaseAdapter.ViewHolder>() {
        private var images: List<FeedMedia> = emptyList()

        /**
         * notifyDataSetChanged is used because the whole list is replaced.
         */
        fun setImages(images: List<FeedMedia>) {
            this.images = images
            notifyDataSetChanged()
        }

        override fun getItemCount() = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseAdapter.ViewHolder(ImageView(parent.context).apply {
            // Each cell is 96 dp tall and spans the width of its grid column.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(96))
            scaleType = ImageView.ScaleType.CENTER_CROP
        })

        override fun onBindViewHolder(holder: BaseAdapter.ViewHolder, position: Int) {
            val image = images[position]
            val view = holder.itemView as ImageView
            // Grid cells load the image with its width and height, while showImages requests it
            // without them.
            Glide.with(view).load(FieldValidator.buildImageUrl(image.netdiskId, image.width, image.height))
                    .apply(ImageOptions.chatPreviewOptions).into(view)
            // The tap passes the whole list and the tapped position to the viewer; requireActivity
            // throws if the fragment is detached.
            view.setOnClickListener { showImages(requireActivity(), images, position) }
        }
    }

    private companion object {
        const val TAG = "DiscoverFragment"
    }
}
