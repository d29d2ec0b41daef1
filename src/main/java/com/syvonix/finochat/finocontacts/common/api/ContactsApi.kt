/*
 * Declares the contacts endpoints as a Retrofit interface whose calls each return an RxJava
 * Observable emitting the decoded body.
 */
package com.syvonix.finochat.finocontacts.common.api

import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.db.GroupBusiness
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.TagResult
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The contacts API, relative to apiURL + apiPrefix. */
interface ContactsApi {
    @GET("contacts")
    fun getContacts(): Observable<GroupBusiness>

    @GET("contacts/organizations/{type}/{id}")
    fun getOrganization(@Path("type") type: String, @Path("id") id: String): Observable<BranchesList>

    /**
     * botType is a nullable query; Retrofit leaves a null query parameter out of the URL.
     */
    @GET("contacts/types/{type}")
    fun getAllContacts(@Path("type") type: String, @Query("userId") userId: String, @Query("botType") botType: String?): Observable<BranchesList>

    @GET("contacts/search")
    fun search(@Query("q") query: String, @Query("type") type: String?, @Query("id") id: String): Observable<List<FriendAdding>>

    /**
     * Wrapping in Response means a non-2xx status arrives as an emitted value the caller must
     * check, rather than as an error.
     */
    @POST("contacts/friends/delete")
    fun deleteFriend(@Body deleting: FriendDeleting): Observable<Response<Any>>

    @GET("contacts/tags")
    fun getAllTags(@Query("userId") userId: String): Observable<AllTags>

    /**
     * Same raw Response wrapping as deleteFriend; the tag is sent as the JSON body.
     */
    @POST("contacts/tags")
    fun addTag(@Body tag: TagResult): Observable<Response<Any>>
}
