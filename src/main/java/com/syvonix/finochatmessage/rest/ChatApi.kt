package com.syvonix.finochatmessage.rest

import com.syvonix.finochat.rest.api
import com.syvonix.finochatmessage.model.groupInvitation.GroupInvitationReq
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's chat API, relative to the app API's address. */
interface ChatApi {
    /** The backend invites the people into the group, as the signed-in user. */
    @POST("chat/groups/{roomId}/invitation")
    fun sendGroupsInvitation(@Path("roomId") roomId: String, @Body req: GroupInvitationReq): Observable<Response<Void>>
}

val chatApi: ChatApi
    get() = api()
