/*
 * Builds its screen in code as one RecyclerView of two-line rows, title over customer, filled from
 * orderApi.orders for the group. When the extra is absent the group falls back to GRAB. The title
 * follows the group: DISPATCH gets the backlog title, and any other value gets the order title.
 */
package com.syvonix.finocustomerservice.orders

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.twoLineRows
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Order
import com.syvonix.finocustomerservice.model.OrderGroup

/** The orders of one group (extra "orderGroup"): the ones to grab, or the ones dispatched to the staff. */
class OrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val group = intent.getStringExtra("orderGroup") ?: OrderGroup.GRAB.value
        setTitle(if (group == OrderGroup.DISPATCH.value) R.string.work_backlog_function else R.string.work_order_function)
        val list = RecyclerView(this)
        list.id = R.id.rv_orders
        setContentView(list)
        val adapter = list.twoLineRows<Order>({ it.title to it.customer })
        // Each fetched batch is added to the adapter; errors are swallowed, which leaves the list
        // empty.
        onDestroyDisposer + orderApi.orders(group).asyncIO().subscribe({ adapter.add(it) }, {})
    }
}
