/*
 * Used as the callback of a power-levels update; on any outcome it sets the room's history
 * visibility to shared and then calls the supplied action. Errors are only logged. Each of the
 * four overrides ends in finish, so the action runs once per invocation, whether the update worked
 * or not.
 */
package com.syvonix.finochatmessage.roomcreate

import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.roomcreate.RoomCreateViewModel.Companion.TAG
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomState
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError

class HistoryVisibilityCallback(
    private val groupPropertyAction: () -> Unit,
    private val room: Room
) :
    SimpleApiCallback<Void>() {

    private fun updateHistoryShared() {
        // Passes null as the callback, so nothing here waits on or reacts to this change's result.
        room.updateHistoryVisibility(RoomState.HISTORY_VISIBILITY_SHARED, null)
    }


    private fun onFailure(errorMessage: String?) {
        Log.e(TAG, errorMessage ?: "")
        finish()
    }

    private fun finish() {
        updateHistoryShared()
        groupPropertyAction()
    }

    override fun onSuccess(info: Void?) {
        finish()
    }

    override fun onMatrixError(e: MatrixError?) {
        onFailure(e?.localizedMessage)
    }

    override fun onNetworkError(e: Exception?) {
        onFailure(e?.localizedMessage)
    }

    override fun onUnexpectedError(e: Exception?) {
        onFailure(e?.localizedMessage)
    }
}
