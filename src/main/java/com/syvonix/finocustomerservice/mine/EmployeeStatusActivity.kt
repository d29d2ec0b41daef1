/*
 * Shows whether the employee may accept orders and lets them switch between accepting and
 * rejecting. start passes two flags in the intent, read lazily: power shows or hides the order
 * controls and picks the texts, and online picks which row carries the mark. A tap moves the mark
 * at once and then asks the server; success posts an event, and failure moves the mark back and
 * logs.
 */
package com.syvonix.finocustomerservice.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.OnlineReq
import com.syvonix.finocustomerservice.utils.setDrawableColor
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.activity_employe_status.*

class EmployeeStatusActivity : BaseActivity() {

    companion object {
        /**
         * Both flags default to true, so a caller that passes neither opens the screen with
         * ordering allowed and online.
         */
        fun start(context: Context, power: Boolean = true, online: Boolean = true) {
            val intent = Intent(context, EmployeeStatusActivity::class.java)
            intent.putExtra("EXTRA_POWER", power)
            intent.putExtra("EXTRA_ONLINE", online)
            context.startActivity(intent)
        }
    }

    private fun toggleOnline(working: Boolean) {
        // Icons switch at once, before the server answers; a refusal switches them back and is
        // logged.
        updateOrderIcons(working)
        onDestroyDisposer.add(orderApi.updateOnline(req = OnlineReq(working)).asyncIO().subscribe(
                OnlineStatusAction(working),
                { updateOrderIcons(!working); OnlineErrorHandler.accept(it) }
        ))
    }

    // Exactly one of the two rows carries the tinted mark: the accept row when online is true, the
    // reject row otherwise.
    private fun updateOrderIcons(online: Boolean) {
        val mark = resources.getDrawable(R.drawable.turkey_mine_select)
        val drawable = mark.setDrawableColor(attrColor(R.attr.TP_color_normal))
        tv_accept_order.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (online) drawable else null, null)
        tv_reject_order.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (online) null else drawable, null)
    }

    private fun setupViews() {
        updatePermissionViews(power)
        // Without power the order rows are hidden, so their marks are left unset.
        if (power) {
            updateOrderIcons(online)
        }
        // Listeners are set even without power, but the rows are GONE then and cannot be tapped.
        ll_accept_order.setOnClickListener { toggleOnline(true) }
        ll_reject_order.setOnClickListener { toggleOnline(false) }
    }

    private fun updatePermissionViews(power: Boolean) {
        val orderViews = listOf(ll_accept_order, ll_reject_order, divider, tv_order_reject_tip)
        orderViews.forEach { it.visibility = if (power) View.VISIBLE else View.GONE }
        tv_permission.text = if (power) getString(R.string.can_accept_order) else getString(R.string.can_not_accept_order)
        tv_tip.text = if (power) getString(R.string.modify_status_tip) else getString(R.string.forbid_order_accept_tip)
    }

    // Lazy, so the intent is read on first use in setupViews, not at construction; the defaults
    // match those of start.
    private val power by lazy { intent.getBooleanExtra("EXTRA_POWER", true) }
    private val online by lazy { intent.getBooleanExtra("EXTRA_ONLINE", true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employe_status)
        initToolBar(toolbar)
        setupViews()
    }

}
