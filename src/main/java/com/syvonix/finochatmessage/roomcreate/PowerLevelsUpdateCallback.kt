/*
 * Used as the callback of a history-visibility change; on any outcome it writes the invite and
 * events_default power levels from the two flags, sends them, and then calls the supplied action.
 * Errors are only logged before the same finish path runs.
 */
package com.syvonix.finochatmessage.roomcreate

import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.roomcreate.RoomCreateViewModel.Companion.TAG
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.MatrixError

class PowerLevelsUpdateCallback(
    private val room: Room,
    private val groupPropertyAction: () -> Unit,
    viewModel: RoomCreateViewModel,
    private val inviteOnly: Boolean,
    private val restrictEvents: Boolean,
    powerLevelsMode: Boolean,
    enableEncryption: Boolean
) :
    SimpleApiCallback<Void>() {

    private fun updatePowerLevels() {
        with(room.state.powerLevels) {
            // Each flag maps to 100 when set and 0 otherwise; for example, inviteOnly=true and
            // restrictEvents=false give invite=100 and events_default=0.
            invite = if (inviteOnly) 100 else 0
            events_default = if (restrictEvents) 100 else 0
            // The mutated object is assigned back to the state before updateUserPowerLevels sends
            // it, with a null callback.
            room.state.powerLevels = this
            room.updateUserPowerLevels(null, 0, null)
        }
    }

    private fun onFailure(errorMessage: String?) {
        Log.e(TAG, errorMessage ?: "")
        finish()
    }

    private fun finish() {
        updatePowerLevels()
        groupPropertyAction()
    }

    override fun onSuccess(info: Void?) {
        // Logs the visibility that the preceding call set, before the power levels change.
        Log.i(TAG, "history visibility:${room.state.historyVisibility}")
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
