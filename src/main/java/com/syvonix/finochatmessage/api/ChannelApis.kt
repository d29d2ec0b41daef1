package com.syvonix.finochatmessage.api

import com.syvonix.finochat.rest.RetrofitUtil
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

/** The app API's channel archive: an archived channel leaves the lists but can still be found. */
interface ChannelApis {
    @POST("chat/channels/{roomId}/archive")
    fun archiveChannel(@Path("roomId") roomId: String): Observable<Response<Void>>

    @POST("chat/channels/{roomId}/unarchive")
    fun unarchiveChannel(@Path("roomId") roomId: String): Observable<Response<Void>>

    companion object {
        fun getService(): ChannelApis = RetrofitUtil.retrofit().create(ChannelApis::class.java)
    }
}
