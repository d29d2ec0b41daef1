package com.syvonix.finochat.finocontacts.common.api

import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.rest.RetrofitUtil
import io.reactivex.Observable

/** The contacts API: api() for its calls as they are, get() for the lists the pages load. */
class ContactsApiProvider private constructor() {

    /** Everything of one type (e.g. "mybots": the user's bots) as one level. */
    fun getAllContactsObservable(userId: String, type: String, botType: String?): Observable<BranchesList> =
        api().getAllContacts(type, userId, botType)

    /** The branches and members of one organisation level. */
    fun getOrganizationObservable(type: String, id: String): Observable<BranchesList> =
        api().getOrganization(type, id)

    /** Members of the organisation id (with its branches; "-1": all of the type) matching query. */
    fun search(query: String, type: String?, id: String): Observable<List<FriendAdding>> =
        api().search(query, type, id)

    companion object {
        private val instance = ContactsApiProvider()

        @JvmStatic
        fun get() = instance

        @JvmStatic
        fun api(): ContactsApi = RetrofitUtil.retrofit().create(ContactsApi::class.java)
    }
}
