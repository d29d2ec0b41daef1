/*
 * Turns a list of external users into a BranchesList whose users are each user's wrapper, in the
 * same order, and whose branches list is empty, so only users reach the adapter.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.db.ExternalUser
import io.reactivex.functions.Function

internal object BranchesMapper : Function<List<ExternalUser>, BranchesList> {

    override fun apply(externalUsers: List<ExternalUser>): BranchesList {
        return BranchesList().apply {
            users =
                    ArrayList(
                        externalUsers
                            .map(ExternalUser::wrapper)
                            .toList()
                    )
            branches = ArrayList()
        }
    }
}
