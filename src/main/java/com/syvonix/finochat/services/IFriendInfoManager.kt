package com.syvonix.finochat.services

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** The contacts module's friend information, as a router service. */
interface IFriendInfoManager : IProvider {
    /** Opens the person's profile (a bot's for a bot). */
    fun startFriendInfo(context: Context, userId: String, name: String?)
}
