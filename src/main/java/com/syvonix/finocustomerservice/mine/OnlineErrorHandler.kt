/*
 * Logs a failed online status change, writing an empty message when the throwable has none.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object OnlineErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("EmployeeStatusActivity", t.localizedMessage ?: "")
    }

}
