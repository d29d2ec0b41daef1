package com.syvonix.finochat.services

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.syvonix.finochat.model.forward.BaseForwardModel

/** Forwards a message: lets the user choose where to, then sends it there. */
interface IForwardManager : IProvider {
    fun sendForward(activity: Activity, model: BaseForwardModel)
}
