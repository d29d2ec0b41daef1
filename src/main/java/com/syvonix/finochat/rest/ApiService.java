package com.syvonix.finochat.rest;

import com.syvonix.finochat.model.SenseIdReq;
import com.syvonix.finochat.model.SenseIdRsp;
import com.syvonix.finochat.model.Share;
import com.syvonix.finochat.model.OrgProfile;

import io.reactivex.Completable;
import com.syvonix.finochat.model.contact.SendInvitation;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app API, relative to apiURL + apiPrefix.
 */
public interface ApiService {
    @POST("wechat-service/wxa/sense-id")
    Observable<SenseIdRsp> getWechatSenseId(@Body SenseIdReq req);

    @POST("share")
    Completable createShare(@Body Share share);

    /** Invites a user to be the sender's friend. */
    @POST("contacts/friends/invite")
    Observable<Object> addFriend(@Body SendInvitation invitation);

    /** The user's organisation profile (encryptFlag: the organisation allows encrypted rooms). */
    @GET("org/profile")
    Observable<OrgProfile> getOrgProfile(@Query("userId") String userId, @Query("fcid") String fcid);
}
