package com.syvonix.finochat.services

import com.alibaba.android.arouter.facade.template.IProvider

/** The contacts module's friend information, as a router service. */
interface IFriendInfoManager : IProvider
