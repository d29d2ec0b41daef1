package com.syvonix.finochat.rest;

import com.syvonix.finochat.model.contact.SendInvitation;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app API, relative to apiURL + apiPrefix.
 */
public interface ApiService {
    /** Invites a user to be the sender's friend. */
    @POST("contacts/friends/invite")
    Observable<Object> addFriend(@Body SendInvitation invitation);
}
