/*
 * Maps the group-invitation HTTP response onto the given ApiCallback: only code 200 reports
 * success, and any other code reports an unexpected error carrying the response text.
 */
package com.syvonix.finochatmessage.roomcreate

import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.roomcreate.RoomCreateViewModel.Companion.TAG
import io.reactivex.functions.Consumer
import org.matrix.androidsdk.rest.callback.ApiCallback
import retrofit2.Response

internal class RoomInviteResponseConsumer(private val callback: ApiCallback<Void>) : Consumer<Response<Void>> {
    override fun accept(response: Response<Void>) {
        when (response.code()) {
            200 -> {
                callback.onSuccess(null)
                Log.i(TAG, "roomToRoomInvite() -  success.")
            }
            // 400 and 500 make the same callback call as the other codes but log only the
            // response.
            400, 500 -> {
                callback.onUnexpectedError(Exception(response.toString()))
                Log.e(TAG, "roomToRoomInvite() - failed. Msg: $response")
            }
            else -> {
                callback.onUnexpectedError(Exception(response.toString()))
                Log.e(TAG, "roomToRoomInvite(): " +
                        "Error: ${response.errorBody() ?: "None"}; " +
                        "Success: ${response.body() ?: "None"}.")
            }
        }
    }
}
