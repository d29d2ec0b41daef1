/*
 * Adapts the three-callback BottomSheetListener to lambdas: selections go to onItemSelected,
 * dismissals go to onDismissed when one was given, and the sheet being shown is ignored.
 */
package com.syvonix.finochat.widget

import android.view.MenuItem
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

/** A BottomSheetListener that only hears the item chosen (and, if given, the sheet closing). */
class SimpleBottomSheetListener(
    private val onItemSelected: (BottomSheet, MenuItem, Any?) -> Unit,
    private val onDismissed: ((BottomSheet, Any?, Int) -> Unit)? = null
) : BottomSheetListener {
    override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {}

    override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem, `object`: Any?) =
        onItemSelected(bottomSheet, item, `object`)

    override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, dismissEvent: Int) {
        // Without onDismissed, a dismissal does nothing.
        onDismissed?.invoke(bottomSheet, `object`, dismissEvent)
    }
}
