/*
 * Builds a user's avatar address from the user id, or loads it into an ImageView.
 */
package com.syvonix.finochat.repository.image.loader.interfaces

import android.content.Context
import android.widget.ImageView

/** Loads users' avatars. */
interface IUserAvatarLoader {
    fun getUrl(userId: String): String

    fun loadByUserId(context: Context, userId: String, view: ImageView)
}
