package com.syvonix.finochat.finocontacts.contact.organization.view

import com.syvonix.finochat.model.db.ExternalUser
import com.syvonix.finochat.repository.DbService
import java.util.concurrent.Callable

/**
 * Returns every row of the external user table, unfiltered; the fragment calls it on the io
 * scheduler.
 */
internal object ExternalUserLoader : Callable<List<ExternalUser>> {
    @Throws(Exception::class)
    override fun call(): List<ExternalUser> {
        return DbService.daoSession.externalUserDao
            .queryBuilder()
            .list()
    }
}
