/*
 * Ignores every outcome of a Matrix API call: success and all three error kinds go to an empty
 * onDone, so callers that need no result can pass it.
 */
package com.syvonix.finochatmessage.roomcreate

import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.model.MatrixError

class EmptyApiCallback internal constructor() : ApiCallback<Void> {

    private fun onDone() {}

    override fun onSuccess(info: Void?) {
        onDone()
    }

    override fun onMatrixError(e: MatrixError) {
        onDone()
    }

    override fun onNetworkError(e: Exception) {
        onDone()
    }

    override fun onUnexpectedError(e: Exception) {
        onDone()
    }
}
