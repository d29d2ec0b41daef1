/*
 * Turns any error from the group-invitation request into onNetworkError on the given callback,
 * wrapping the Throwable in an Exception, and then logs it.
 */
package com.syvonix.finochatmessage.roomcreate

import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.roomcreate.RoomCreateViewModel.Companion.TAG
import io.reactivex.functions.Consumer
import org.matrix.androidsdk.rest.callback.ApiCallback

internal class RoomInviteErrorConsumer(private val callback: ApiCallback<Void>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback.onNetworkError(Exception(e))
        Log.e(TAG, "roomToRoomInvite()", e)
    }
}
