/*
 * Shows the workbench grid without its MORE entry. When a user is signed in, it loads that user's
 * staff details so a tap can act for them. No badge counts are passed, so every badge stays
 * hidden. The grid reads the worker through a lambda at tap time, so a tap made before the details
 * arrive sees null.
 */
package com.syvonix.finocustomerservice.work

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.MORE
import com.syvonix.finocustomerservice.model.Worker

/** Every workbench item but "more" itself. */
class MoreActivity : BaseActivity() {
    /**
     * Stays null until getStaffDetails succeeds, because errors are swallowed.
     */
    private var worker: Worker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.work_more_function)
        val list = RecyclerView(this)
        list.id = R.id.rv_work
        setContentView(list)
        list.showFunctions(workbenchItems.filter { it.id != MORE }) { worker }
        // Without a current session nothing is fetched, and every tap passes a null worker.
        ServiceFactory.getInstance().sessionManager.currentSession?.myUserId?.let { me ->
            onDestroyDisposer + orderApi.getStaffDetails(me).asyncIO().subscribe({ worker = it }, {})
        }
    }
}
