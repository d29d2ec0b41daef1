package com.syvonix.finochat.components.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter for items of one kind: item() says the row layout, how its holder is made, how a
 * row is bound and what a tap on it does.
 */
open class BaseAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<T>()
    private var layout = 0
    private lateinit var create: (View) -> RecyclerView.ViewHolder
    private lateinit var bind: (RecyclerView.ViewHolder, T, Int) -> Unit
    private var click: ((RecyclerView.ViewHolder, T, Int) -> Unit)? = null

    @Suppress("UNCHECKED_CAST")
    fun <VH : RecyclerView.ViewHolder> item(@LayoutRes layout: Int, holder: (View) -> VH, binder: VH.(T, Int) -> Unit,
                                            onClick: (VH.(T, Int) -> Unit)? = null) {
        this.layout = layout
        create = holder
        bind = { vh, item, position -> (vh as VH).binder(item, position) }
        click = onClick?.let { { vh: RecyclerView.ViewHolder, item: T, position: Int -> (vh as VH).it(item, position) } }
    }

    fun add(list: List<T>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            create(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        bind(holder, item, position)
        click?.let { onClick -> holder.itemView.setOnClickListener { onClick(holder, item, holder.adapterPosition) } }
    }
}
