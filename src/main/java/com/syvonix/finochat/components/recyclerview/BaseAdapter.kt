/*
 * Holds the items and an ordered list of row kinds, each a layout with its holder factory, binder,
 * optional tap handler and optional filter. getItemViewType returns the index of the first kind
 * whose filter accepts the item, and a kind with no filter accepts everything. onCreateViewHolder
 * and onBindViewHolder use that same index to find the kind again. So kinds must be registered
 * before items are shown, and their order settles which kind takes an item more than one would
 * accept. twoLineRows wires one such adapter to a RecyclerView using the platform's two-line item.
 */
package com.syvonix.finochat.components.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items of several kinds: each item() registers a row layout with its holder, binder,
 * tap handler and the filter choosing the items it shows (the first that accepts an item wins).
 */
open class BaseAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class Row<T>(
        val layout: Int,
        val factory: (View) -> RecyclerView.ViewHolder,
        val binder: (RecyclerView.ViewHolder, T, Int) -> Unit,
        val clickBinder: (RecyclerView.ViewHolder.(T, Int) -> Unit)?,
        val filter: ((T) -> Boolean)?
    )

    private val rows = ArrayList<Row<T>>()
    private val items = ArrayList<T>()

    fun item(@LayoutRes layout: Int, binder: (RecyclerView.ViewHolder, T, Int) -> Unit, filter: ((T) -> Boolean)? = null) {
        rows.add(Row(layout, ::ViewHolder, binder, null, filter))
    }

    @Suppress("UNCHECKED_CAST")
    fun <VH : RecyclerView.ViewHolder> item(
        @LayoutRes layout: Int,
        factory: (View) -> VH,
        binder: (VH, T, Int) -> Unit,
        clickBinder: (VH.(T, Int) -> Unit)? = null,
        filter: ((T) -> Boolean)? = null
    ) {
        // The casts let rows of different holder types share one list. They hold because
        // onCreateViewHolder builds each holder with the same row's factory, so a row's binder
        // only receives its own VH.
        rows.add(Row(layout, factory, binder as (RecyclerView.ViewHolder, T, Int) -> Unit,
            clickBinder as (RecyclerView.ViewHolder.(T, Int) -> Unit)?, filter))
    }

    /** A row kind whose binder and tap handler are written with the holder as receiver. */
    @JvmName("itemOnHolder")
    fun <VH : RecyclerView.ViewHolder> item(@LayoutRes layout: Int, holder: (View) -> VH, binder: VH.(T, Int) -> Unit,
                                            onClick: (VH.(T, Int) -> Unit)? = null) =
        item(layout, holder, { vh: VH, item: T, position: Int -> vh.binder(item, position) }, onClick)

    fun add(list: List<T>) {
        val start = items.size
        items.addAll(list)
        // Reports only the new range, starting at the old size; for example, 3 items plus 2 more
        // gives positions 3 and 4.
        notifyItemRangeInserted(start, list.size)
    }

    fun add(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Unlike add(list), this reports a full change rather than the inserted range.
     */
    fun addList(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getData(): List<T> = items

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Example: with kinds [A filtered to images, B with no filter], an image gets type 0 and
        // anything else gets 1. If no kind accepts the item, check throws IllegalStateException.
        val type = rows.indexOfFirst { it.filter?.invoke(item) ?: true }
        check(type >= 0) { "no row layout for $item" }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        rows[viewType].factory(LayoutInflater.from(parent.context).inflate(rows[viewType].layout, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recomputes the view type to find the row kind that made this holder.
        val row = rows[getItemViewType(position)]
        val item = items[position]
        row.binder(holder, item, position)
        // Row kinds without a tap handler get no click listener set here.
        val click = row.clickBinder ?: return
        // The item is captured at bind time, but the position is read when the tap happens,
        // because later inserts shift positions without rebinding this row.
        holder.itemView.setOnClickListener { holder.click(item, holder.adapterPosition) }
    }
}

/** The list's rows in android's two-line item: each item's title and text, and what a tap on one does. */
fun <T> RecyclerView.twoLineRows(lines: (T) -> Pair<CharSequence?, CharSequence?>, onClick: ((T) -> Unit)? = null): BaseAdapter<T> {
    // Replaces any layout manager the list had with a vertical linear one.
    layoutManager = LinearLayoutManager(context)
    return BaseAdapter<T>().also { rows ->
        rows.item(android.R.layout.simple_list_item_2, { BaseAdapter.ViewHolder(it) }, { item, _ ->
            itemView.findViewById<TextView>(android.R.id.text1).text = lines(item).first
            // lines is called once per text view, so twice for each bind.
            itemView.findViewById<TextView>(android.R.id.text2).text = lines(item).second
        }, onClick?.let { tap -> { _: BaseAdapter.ViewHolder, item: T, _: Int -> tap(item) } })
        adapter = rows
    }
}
