/*
 * Maps each external user to a FriendAdding built from its fcid and name, keeping the list's order
 * and size.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.model.db.ExternalUser
import io.reactivex.functions.Function

internal object ExternalUserToFriendAdding : Function<List<ExternalUser>, List<FriendAdding>> {
    override fun apply(t: List<ExternalUser>): List<FriendAdding> {
        return t.map { FriendAdding(it.fcid, it.name) }
    }
}
