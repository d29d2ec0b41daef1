package com.syvonix.finocustomerservice.api

import com.syvonix.finochat.rest.api
import com.syvonix.finocustomerservice.model.Cert
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedRefer
import com.syvonix.finocustomerservice.model.Notice
import com.syvonix.finocustomerservice.model.OnlineReq
import com.syvonix.finocustomerservice.model.Order
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.model.ProductSearchReq
import com.syvonix.finocustomerservice.model.Profile
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import com.syvonix.finocustomerservice.model.Worker
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The order API of the app's backend: the staff's status, card, certificates, poster templates, orders, badges, notices and the forward feed. */
interface OrderApi {
    @PUT("order/staff/online")
    fun updateOnline(@Body req: OnlineReq): Completable

    @PUT("order/staff/smart-card")
    fun updateSmartCard(@Body req: UpdateSmartCardReq): Completable

    @GET("order/certs")
    fun allCerts(): Observable<List<Cert>>

    @PUT("order/staff/profile")
    fun updateProfile(@Body request: Profile): Observable<Profile>

    @GET("order/staff/{staffId}")
    fun getStaffDetails(@Path("staffId") staffId: String): Observable<Worker>

    @POST("order/products/search")
    fun searchProducts(@Body req: ProductSearchReq): Observable<List<Product>>

    @GET("order/poster-templates")
    fun posterTemplates(): Observable<List<Template>>

    @GET("order/orders")
    fun orders(@Query("group") group: String): Observable<List<Order>>

    @GET("order/forwards")
    fun forwards(): Observable<List<FeedContent>>

    /** The workbench's badge counts by BadgeManager key: orders to grab, orders dispatched to the staff, unread notices. */
    @GET("order/badges")
    fun badges(): Observable<Map<String, Int>>

    /** The staff's notices; from then on they count as read. */
    @GET("order/notices")
    fun notices(): Observable<List<Notice>>

    /** Counts one more forward of the item; answers the new count. */
    @POST("order/forwards/{id}/refer")
    fun refer(@Path("id") id: String): Observable<FeedRefer>
}

val orderApi: OrderApi
    get() = api()
