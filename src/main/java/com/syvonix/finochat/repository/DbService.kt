/*
 * Gives one DaoSession on the signed-in user's own database file, reopening it when the user
 * changes, and reads the stored friends through it.
 */
package com.syvonix.finochat.repository

import com.syvonix.finochat.model.db.DaoMaster
import com.syvonix.finochat.model.db.DaoSession
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.services.ServiceFactory

/** The signed-in user's local tables (friends, organisation entries, external contacts), one database a user. */
object DbService {
    private var userId: String? = null
    private var session: DaoSession? = null

    val daoSession: DaoSession
        /**
         * Synchronized so that concurrent callers cannot open two sessions for the same change of
         * user.
         */
        @Synchronized get() {
            val manager = ServiceFactory.getInstance().sessionManager
            val me = manager.currentSession?.myUserId ?: ""
            if (session == null || me != userId) {
                // Uses the part of the id between the @ and the first colon: @u1:host gives
                // contacts-u1.db.
                val name = "contacts-" + me.substringAfter("@").substringBefore(":") + ".db"
                session = DaoMaster(DaoMaster.OpenHelper(manager.applicationContext, name).writableDb).newSession()
                userId = me
            }
            return session!!
        }

    /** The friends stored locally. */
    fun getLocalContacts(): Iterable<Friend> = daoSession.friendDao.loadAll()
}
