/*
 * Fills a RecyclerView with one type's tags, labelling each row with the tag's name and user
 * count. The adapter checks once, at construction, whether its activity is the tag picker. In the
 * picker each row shows a checkbox whose state comes from the picker's picked set; outside it the
 * checkbox is hidden.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.OrdinaryTagsAdaptersChanged
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.repository.eventbus.RxBus

/**
 * Tags of one type ("TYPE_SYSTEM", "TYPE_CUST", "TYPE_ALL"), each with its user count. In the tag
 * picker a tap picks or unpicks the tag (the picker's other lists redraw); elsewhere it previews
 * the tag's users.
 */
class TagsListAdapter(private val activity: Activity, private val type: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tags = ArrayList<TagResult>()
    /**
     * Null outside TagsTypesActivity, which turns every row's tap into a preview.
     */
    private val picker = activity as? TagsTypesActivity

    /**
     * Replaces the whole list; null clears it.
     */
    fun setData(list: List<TagResult>?) {
        tags.clear()
        list?.let { tags.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(activity.layoutInflater.inflate(R.layout.finocontacts_item_pick, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tag = tags[position]
        val box = holder.itemView.findViewById<CheckBox>(R.id.checkBox)
        // A missing name shows as empty and a missing user list counts as 0. For example, a tag
        // with three users fills the string resource with its name and 3.
        holder.itemView.findViewById<TextView>(R.id.name).text =
            activity.getString(R.string.finocontacts_adv_filter_preview_tag, tag.tag.orEmpty(), tag.result?.size ?: 0)
        box.visibility = if (picker != null) View.VISIBLE else View.GONE
        // This is set again on every bind because rows are recycled and would otherwise keep
        // another tag's check state.
        box.isChecked = picker?.isPicked(tag) == true
        holder.itemView.setOnClickListener {
            if (picker != null) {
                box.isChecked = picker.toggle(tag)
                RxBus.post(OrdinaryTagsAdaptersChanged(type))
            } else {
                TagsUsersPreviewActivity.launch(activity, tag.result, tag.tag)
            }
        }
    }
}
