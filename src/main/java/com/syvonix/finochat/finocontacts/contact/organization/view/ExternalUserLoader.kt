/*
 * Reads every external user row through DbService's DAO session query builder, with no filter;
 * search() narrows the list afterwards in memory.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import com.syvonix.finochat.model.db.ExternalUser
import com.syvonix.finochat.repository.DbService
import java.util.concurrent.Callable

internal object ExternalUserLoader : Callable<MutableList<ExternalUser>> {

    @Throws(Exception::class)
    override fun call(): MutableList<ExternalUser> {
        return DbService.daoSession
                .externalUserDao
                .queryBuilder()
                .list()
    }
}
