/*
 * setItems replaces the whole list and redraws every row. Each row is the platform's single-line
 * text layout, bound to one certificate name.
 */
package com.syvonix.finocustomerservice.poster2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The certificate names of a business card poster, one cell each. */
class CertificateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<String> = emptyList()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position]
    }

    override fun getItemCount(): Int = items.size
}
