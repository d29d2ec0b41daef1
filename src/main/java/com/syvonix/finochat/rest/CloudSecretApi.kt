/*
 * Declares two app API calls, the release check and the password change. Both resolve against
 * RetrofitUtil's base, which is apiURL plus apiPrefix.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.ChangePasswordReq
import com.syvonix.finochat.model.version.VersionRsp
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The app API's account and release endpoints. */
interface CloudSecretApi {
    @GET("app/versions")
    fun updateVersion(): Single<VersionRsp>

    @POST("user/password")
    fun changePassword(@Body request: ChangePasswordReq): Completable
}

/**
 * Each read asks the shared Retrofit for a new service proxy; nothing here keeps one.
 */
val cloudSecretApi: CloudSecretApi
    get() = api()
