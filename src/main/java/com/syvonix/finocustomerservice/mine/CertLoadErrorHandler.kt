/*
 * Logs a failed certificate list load under the CertActivity tag; the user is not told.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object CertLoadErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("CertActivity", t.localizedMessage)
    }

}
