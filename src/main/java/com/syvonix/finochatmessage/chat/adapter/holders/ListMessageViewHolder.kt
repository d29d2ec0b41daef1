/*
 * Shows a list message as a nested vertical RecyclerView. Each element of info.list is a group of
 * ListItems. The first group is drawn as a header, later groups as content rows, and a footer is
 * added when info.url is non-empty. onBind creates a new layout manager and ListAdapter on every
 * bind and passes the message to setMessage, which copies the groups and refreshes the list.
 * Header and content holders fill four fixed row slots in the same way. The footer opens the URL
 * through FinoRouter on a click.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.setTextColor
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.rest.model.message.ListItem
import org.matrix.androidsdk.rest.model.message.ListMessage
import org.matrix.androidsdk.rest.model.message.Message
import org.matrix.androidsdk.util.Log
import java.util.concurrent.TimeUnit

class ListMessageViewHolder(
    itemView: View
) : BaseMessageViewHolder(itemView) {
    private val recyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rvList) }

    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)
        // A message that is not a ListMessage throws a ClassCastException here.
        message as ListMessage
        // A message with null info shows no list.
        if (message.info == null) {
            recyclerView.adapter = null
        } else {
            // The layout manager and adapter are rebuilt on every bind, so nothing from the
            // previous message carries over into the nested list.
            recyclerView.layoutManager = LinearLayoutManager(itemView.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            val adapter = ListAdapter(itemView.context)
            recyclerView.adapter = adapter
            adapter.setMessage(message)
        }
    }

    private class ListFooterViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each call creates a new click subscription. throttleFirst passes the first click and
         * drops further clicks for two seconds.
         */
        fun bindClick(message: ListMessage) {
            RxView.clicks(itemView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(
                    {
                        // The URL is read when the click happens. This holder is only created when
                        // getItemCount counts the footer slot, which requires a non-empty url.
                        FinoRouter.navigate(itemView.context, message.info.url)
                    },
                    {
                        // Errors in the click stream are only logged under the tag ListHolder.
                        Log.e("ListHolder", it.localizedMessage)
                    }
                )
        }
    }

    companion object {
        /**
         * These view types select the layout in onCreateViewHolder and are chosen by position in
         * getItemViewType.
         */
        private const val TYPE_HEADER = 0x01
        private const val TYPE_ITEM = 0x02
        private const val TYPE_FOOTER = 0x03
    }

    private class ListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        /**
         * Each element is one group, and each group is shown as one header or content row of up to
         * four slots.
         */
        private val items = mutableListOf<List<ListItem>>()
        /**
         * This is lateinit, so getItemCount checks isInitialized and reports only the group count
         * if it is called before setMessage.
         */
        private lateinit var message: ListMessage

        fun setMessage(message: ListMessage) {
            this.message = message
            items.clear()
            // onBind calls setMessage only when info is non-null, so info.list is read only for
            // messages that have info.
            items.addAll(message.info.list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // With 3 groups and a non-empty url the count is 4: position 0 is the header, 1 and 2
            // are content rows and 3 is the footer. With a null or empty url the count is 3.
            return if (!::message.isInitialized || message.info.url.isNullOrEmpty()) {
                items.size
            } else {
                items.size + 1
            }
        }

        /**
         * Position items.size is the footer and is only reached when getItemCount includes that
         * extra slot; it is checked first, so with no groups position 0 is the footer. Otherwise
         * position 0 is the header.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                items.size -> TYPE_FOOTER
                0 -> TYPE_HEADER
                else -> TYPE_ITEM
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ListHeaderViewHolder) {
                // This branch is reached only at position 0 when groups exist, so items[0] is in
                // range.
                holder.bindItems(items[position])
            } else if (holder is ListFooterViewHolder) {
                // The whole message is passed so the footer can read info.url when it is clicked.
                holder.bindClick(message)
            } else if (holder is ListContentViewHolder) {
                // isTail is true only for the last group, which hides that row's anchor view; with
                // 3 groups, position 2 is the tail.
                holder.bindItems(items[position], position == items.size - 1)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_HEADER -> {
                    val view = inflater.inflate(R.layout.fc_item_list_massage_header, parent, false)
                    ListHeaderViewHolder(view)
                }
                TYPE_FOOTER -> {
                    val view = inflater.inflate(R.layout.fc_item_list_massage_footer, parent, false)
                    ListFooterViewHolder(view)
                }
                else -> {
                    // TYPE_ITEM and any other value inflate the content layout.
                    val view = inflater.inflate(R.layout.fc_item_list_massage_content, parent, false)
                    ListContentViewHolder(view)
                }
            }
        }
    }

    private class ListHeaderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val itemOneLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemOne) }
        private val itemOneText by lazy { itemView.findViewById<TextView>(R.id.tvItemOne) }
        private val itemOneSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemOneSub) }
        private val itemTwoLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemTwo) }
        private val itemTwoText by lazy { itemView.findViewById<TextView>(R.id.tvItemTwo) }
        private val itemTwoSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemTwoSub) }
        private val itemThreeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemThree) }
        private val itemThreeText by lazy {
            itemView.findViewById<TextView>(R.id.tvItemThree)
        }
        private val itemThreeSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemThreeSub) }
        private val itemFourLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemFour) }
        private val itemFourText by lazy { itemView.findViewById<TextView>(R.id.tvItemFour) }
        private val itemFourSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemFourSub) }

        /**
         * This list is built during construction, which forces every lazy view lookup at once. It
         * must stay below the lazy properties, because their delegates have to be initialised
         * before it reads them.
         */
        private val rows = listOf(
            ItemRefs(itemOneLayout, itemOneText, itemOneSubText),
            ItemRefs(itemTwoLayout, itemTwoText, itemTwoSubText),
            ItemRefs(itemThreeLayout, itemThreeText, itemThreeSubText),
            ItemRefs(itemFourLayout, itemFourText, itemFourSubText)
        )

        /**
         * Hides the view for null or empty text, then passes the color string and defColor to the
         * setTextColor extension.
         */
        private fun bindText(view: TextView, text: String?, textColor: String?, defColor: Int) {
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            view.text = text
            view.setTextColor(textColor, defColor)
        }

        fun bindItems(items: List<ListItem>) {
            // An empty group returns before touching any view, so a recycled holder keeps what it
            // showed last.
            if (items.isEmpty()) return

            // Slots are filled in order. A group of 2 shows slots one and two and hides three and
            // four. Items beyond the fourth are never shown.
            rows.forEachIndexed { index, itemRefs ->
                if (index < items.size) {
                    bindText(itemRefs.textView, items[index].value, items[index].color, R.color.color_030d1e)
                    bindText(
                        itemRefs.textViewSub,
                        items[index].subvalue,
                        items[index].subcolor,
                        R.color.color_030d1e
                    )
                    itemRefs.parentView.visibility = View.VISIBLE
                } else {
                    // The text views are also hidden so no stale text remains inside the hidden
                    // container.
                    itemRefs.parentView.visibility = View.GONE
                    itemRefs.textView.visibility = View.GONE
                    itemRefs.textViewSub.visibility = View.GONE
                }
            }
        }
    }

    private class ListContentViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val itemOneLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemOne) }
        private val itemOneText by lazy { itemView.findViewById<TextView>(R.id.tvItemOne) }
        private val itemOneSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemOneSub) }
        private val itemTwoLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemTwo) }
        private val itemTwoText by lazy { itemView.findViewById<TextView>(R.id.tvItemTwo) }
        private val itemTwoSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemTwoSub) }
        private val itemThreeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemThree) }
        private val itemThreeText by lazy {
            itemView.findViewById<TextView>(R.id.tvItemThree)
        }
        private val itemThreeSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemThreeSub) }
        private val itemFourLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlItemFour) }
        private val itemFourText by lazy { itemView.findViewById<TextView>(R.id.tvItemFour) }
        private val itemFourSubText by lazy { itemView.findViewById<TextView>(R.id.tvItemFourSub) }
        private val anchor by lazy { itemView.findViewById<View>(R.id.anchor) }

        private val rows = listOf(
            ItemRefs(itemOneLayout, itemOneText, itemOneSubText),
            ItemRefs(itemTwoLayout, itemTwoText, itemTwoSubText),
            ItemRefs(itemThreeLayout, itemThreeText, itemThreeSubText),
            ItemRefs(itemFourLayout, itemFourText, itemFourSubText)
        )

        private fun bindText(view: TextView, text: String?, textColor: String?, defColor: Int) {
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            view.text = text
            view.setTextColor(textColor, defColor)
        }

        /**
         * isTail is nullable. Only true hides the anchor; false or null shows it.
         */
        fun bindItems(items: List<ListItem>, isTail: Boolean?) {
            // An empty group leaves the slots and the anchor as they were last bound.
            if (items.isEmpty()) return

            rows.forEachIndexed { index, itemRefs ->
                if (index < items.size) {
                    bindText(itemRefs.textView, items[index].value, items[index].color, R.color.color_030d1e)
                    bindText(
                        itemRefs.textViewSub,
                        items[index].subvalue,
                        items[index].subcolor,
                        R.color.color_030d1e
                    )
                    itemRefs.parentView.visibility = View.VISIBLE
                } else {
                    itemRefs.parentView.visibility = View.GONE
                    itemRefs.textView.visibility = View.GONE
                    itemRefs.textViewSub.visibility = View.GONE
                }
            }
            anchor.visibility = if (isTail == true) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Holds one slot's container and its two text views so both holder classes can bind the four
     * slots in a loop.
     */
    private class ItemRefs(
        val parentView: RelativeLayout,
        val textView: TextView,
        val textViewSub: TextView
    )
}
