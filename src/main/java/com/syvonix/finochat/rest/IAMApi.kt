/*
 * Calls the IAM server's OpenID Connect token endpoint with form-encoded fields. getToken trades
 * an authorization code for tokens as an Rx Single. refreshToken trades a refresh token for new
 * ones as a plain Retrofit Call.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.IAMTokenRsp
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The IAM server's OpenID token endpoint, relative to its host.
 */
interface IAMApi {
    /**
     * The grant type, client and redirect defaults fill in only for Kotlin callers; a Java caller
     * must pass every field.
     */
    @FormUrlEncoded
    @POST("realms/master/protocol/openid-connect/token")
    fun getToken(
        @Field("code") code: String,
        @Field("grant_type") grantType: String = "authorization_code",
        @Field("client_id") client: String = IAMApiKt.clientId,
        @Field("redirect_uri") redirect: String = IAMApiKt.getRedirectUrl()
    ): Single<IAMTokenRsp>

    /**
     * A Call rather than an Rx type, so the caller chooses between execute(), which blocks for the
     * answer, and enqueue().
     */
    @FormUrlEncoded
    @POST("realms/master/protocol/openid-connect/token")
    fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Header("Authorization") authorization: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Call<IAMTokenRsp>
}
