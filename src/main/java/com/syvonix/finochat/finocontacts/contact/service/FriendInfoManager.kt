/*
 * Opens a user's profile through BaseInfoActivity.start with the given id and optional name; init
 * does nothing.
 */
package com.syvonix.finochat.finocontacts.contact.service

import android.content.Context
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity
import com.syvonix.finochat.services.IFriendInfoManager

/** The router's friend information service. */
class FriendInfoManager : IFriendInfoManager {
    override fun init(context: Context?) {}

    override fun startFriendInfo(context: Context, userId: String, name: String?) =
        BaseInfoActivity.start(context, userId, name)
}
