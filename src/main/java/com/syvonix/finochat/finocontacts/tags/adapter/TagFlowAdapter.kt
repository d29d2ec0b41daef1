/*
 * Feeds TagResult chips to a FlowLayout, each showing the tag name and its result count. setTags
 * keeps a backup copy and shows the tags sorted. refresh rebuilds the shown list from that backup
 * and, in modes 1 and 2 of the host's AdvancedFilterCallback, drops tags already held in that
 * callback's data. Both selecting and unselecting a chip go to one handler. In modes 1 and 2 it
 * passes the tag to the callback, removes it from view and posts an RxBus event; in mode 0 it
 * opens a preview of the tag's users. The list field is the same object handed to the TagAdapter
 * constructor, so this class changes what is shown by editing it before notifyDataChanged.
 */
package com.syvonix.finochat.finocontacts.tags.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterCallback
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedModeNotifyJust
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.ViewDataHolder
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.finocontacts.ui.tags.common.sort.TagResultComparator
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.repository.eventbus.RxBus
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import java.util.Collections

class TagFlowAdapter(
    private val activity: Activity,
    private val label: String?,
    private val list: ArrayList<TagResult> = ArrayList()
) : TagAdapter<TagResult>(list) {

    private val layoutInflater = activity.layoutInflater
    private val backupTags = ArrayList<TagResult>()
    /**
     * Null when the activity does not implement AdvancedFilterCallback; then icons show, refresh
     * only restores and sorts, and clicks match no branch.
     */
    private val callback by lazy { activity as? AdvancedFilterCallback }
    private val highlightColor = Color.parseColor("#666666")

    override fun getView(parent: FlowLayout?, position: Int, item: TagResult): View {
        // A new view is inflated on every call; no view is reused.
        val convertView = layoutInflater.inflate(
            R.layout.finocontacts_item_adv_filter_tag_preview,
            parent,
            false
        )
        val icon: ImageView = convertView.findViewById(R.id.tagIcon)
        icon.visibility = if (callback?.mode == 0) View.GONE else View.VISIBLE
        val textView: TextView = convertView.findViewById(R.id.tagText)
        // E.g. tag "VIP" with three results passes "VIP" and 3 to the format string; a null tag or
        // null result gives "" or 0.
        val tagText = item.tag ?: ""
        val count = item.result?.size ?: 0
        textView.text = activity.getString(R.string.finocontacts_adv_filter_preview_tag, tagText, count)

        // Only custom and system tags get the highlight colour and background; other types keep
        // the layout's defaults.
        if (item.type == TagResult.TAG_RESULT_TYPE_CUST || item.type == TagResult.TAG_RESULT_TYPE_SYS) {
            with(textView) {
                setTextColor(highlightColor)
                background = ContextCompat.getDrawable(activity, R.drawable.finocontacts_shape_tags_cust)
            }
        }
        // handleTagClick reads the TagResult back through this view tag.
        convertView.tag = ViewDataHolder(item)
        return convertView
    }

    fun refresh() {
        list.clear()
        list.addAll(backupTags)
        val mode = callback?.mode
        // In modes 1 and 2, hide the tags already held in the callback's overlay or removal data
        if (mode == 1 || mode == 2) {
            val tmpRemovalTagResult: ArrayList<TagResult> = arrayListOf()
            // Only the map's keys are used, and removeAll matches them through TagResult equality.
            val map = if (mode == 1) callback?.overlayData else callback?.removalData
            map?.keys?.let { tmpRemovalTagResult.addAll(it) }
            list.removeAll(tmpRemovalTagResult)
        }
        Collections.sort(list, TagResultComparator())
        notifyDataChanged()
    }

    fun setTags(tags: List<TagResult>?) {
        // A null argument leaves both the shown list and the backup as they were, while an empty
        // list clears both.
        if (tags == null) {
            return
        }
        list.clear()
        list.addAll(tags)
        // Cleared first: refresh() brought back the tags of earlier setTags calls.
        backupTags.clear()
        backupTags.addAll(tags)
        Collections.sort(list, TagResultComparator())
        notifyDataChanged()
    }

    /**
     * Both handlers share one path, so every tap counts as one action whatever the checked state.
     */
    override fun onSelected(position: Int, child: View?) {
        handleTagClick(child)
    }

    override fun unSelected(position: Int, child: View?) {
        handleTagClick(child)
    }

    private fun handleTagClick(view: View?) {
        if (view == null) {
            return
        }
        // A view with no tag gives a null tagResult, which then reaches the callback or the
        // preview as null.
        val holder = view.tag as ViewDataHolder?
        val tagResult = holder?.tagResult
        when(callback?.mode) {
            1,
            2 -> {
                callback?.let { filterCallback ->
                    filterCallback.onSelected(tagResult)
                    // Removed only from the shown list; backupTags still holds it, so refresh
                    // brings it back unless the callback's data contains it.
                    tagResult?.let { list.remove(it) }
                    notifyDataChanged()
                    // The label falls back to "TYPE_SYSTEM" when it is null.
                    RxBus.post(AdvancedModeNotifyJust(label ?: "TYPE_SYSTEM"))
                }
            }
            0 -> {
                TagsUsersPreviewActivity.launch(activity, tagResult?.result, tagResult?.tag)
            }
        }
    }
}
