/*
 * Appends a "forward to external" function row to the item list with its divider flag off. Tapping
 * the row opens the external forward screen with the payload. It uses
 * REQUEST_CODE_FORWARD_TO_EXTERNAL, and the forward screen finishes when that request returns
 * successfully.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.view.View
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.model.FunctionItem
import com.syvonix.finochat.finocontacts.contact.forward.model.ItemModel
import com.syvonix.finochat.model.forward.BaseForwardModel

internal class ExternalOptionAdder(
    private val activity: ForwardActivity,
    private val items: MutableList<ItemModel>,
    private val payload: BaseForwardModel?
) : () -> Unit {

    override fun invoke() {
        items.add(
            FunctionItem(
                R.string.fc_forward_to_external,
                false,
                ExternalClickListener()
            )
        )
    }

    inner class ExternalClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ForwardToExternalActivity.start(activity, payload!!, ForwardActivity.REQUEST_CODE_FORWARD_TO_EXTERNAL)
        }
    }
}
