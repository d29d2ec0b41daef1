package com.syvonix.finochatmessage.api

import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochatmessage.model.AddVerifyBotReq
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The app API's join-verification bot: it joins a room to check the people who ask to join. */
interface VerifyBotApi {
    @POST("chat/verify-bot")
    fun addVerifyBot(@Body req: AddVerifyBotReq): Observable<Response<Void>>

    companion object {
        fun getService(): VerifyBotApi = RetrofitUtil.retrofit().create(VerifyBotApi::class.java)
    }
}
