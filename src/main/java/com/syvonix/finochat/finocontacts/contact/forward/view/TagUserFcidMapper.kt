/*
 * Maps a tag user to its toFcid value; a null value is then dropped by mapNotNull.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import com.syvonix.finochat.model.tags.TagUser

internal object TagUserFcidMapper : (TagUser) -> String? {
    override fun invoke(user: TagUser): String? {
        return user.toFcid
    }
}
