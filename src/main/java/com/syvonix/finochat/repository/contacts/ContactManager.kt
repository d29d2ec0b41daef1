package com.syvonix.finochat.repository.contacts

import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.model.db.GroupBusiness
import com.syvonix.finochat.repository.DbService
import io.reactivex.Observable

/** Fetches the contacts tab's data from the contacts API and keeps it in the local tables. */
object ContactManager {

    /** One GroupBusiness, then completion; the local tables then hold the same. */
    @JvmStatic
    fun fetchContact(): Observable<GroupBusiness> =
        ContactsApiProvider.api().getContacts().doOnNext { business ->
            val session = DbService.daoSession
            session.runInTx {
                session.friendDao.deleteAll()
                session.friendDao.insertInTx(business.RCSContacts)
                session.groupDynamicDao.deleteAll()
                session.groupDynamicDao.insertInTx(business.CustomContacts)
                session.externalUserDao.deleteAll()
                session.externalUserDao.insertInTx(business.ExternalContacts)
            }
            ContactsCache.replace(business.RCSContacts)
        }
}
