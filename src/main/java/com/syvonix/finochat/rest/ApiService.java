package com.syvonix.finochat.rest;

import com.syvonix.finochat.model.SenseIdReq;
import com.syvonix.finochat.model.SenseIdRsp;
import com.syvonix.finochat.model.Share;

import io.reactivex.Completable;
import com.syvonix.finochat.model.contact.SendInvitation;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app API, relative to apiURL + apiPrefix.
 */
public interface ApiService {
    @POST("wechat-service/wxa/sense-id")
    Observable<SenseIdRsp> getWechatSenseId(@Body SenseIdReq req);

    @POST("share")
    Completable createShare(@Body Share share);

    /** A user's profile in the organisation, as seen by viewerId (encryptFlag: may use end-to-end encryption). */
    @retrofit2.http.GET("contacts/org-profile")
    Observable<com.syvonix.finochat.model.OrgProfile> getOrgProfile(@retrofit2.http.Query("userId") String userId,
                                                                     @retrofit2.http.Query("viewerId") String viewerId);

    /** Invites a user to be the sender's friend. */
    @POST("contacts/friends/invite")
    Observable<Object> addFriend(@Body SendInvitation invitation);
}
