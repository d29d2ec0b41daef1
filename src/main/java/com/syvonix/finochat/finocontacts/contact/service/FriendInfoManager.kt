package com.syvonix.finochat.finocontacts.contact.service

import android.content.Context
import com.syvonix.finochat.services.IFriendInfoManager

/** The router's friend information service. */
class FriendInfoManager : IFriendInfoManager {
    override fun init(context: Context?) {}
}
