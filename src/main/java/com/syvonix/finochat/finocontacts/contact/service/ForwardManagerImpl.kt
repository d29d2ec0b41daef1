/*
 * Routes a forward request straight to the forward screen, passing the activity and model on
 * unchanged; init needs no setup.
 */
package com.syvonix.finochat.finocontacts.contact.service

import android.app.Activity
import android.content.Context
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.services.IForwardManager

/** The router's forward service: the forward screen. */
class ForwardManagerImpl : IForwardManager {
    override fun init(context: Context?) {}

    override fun sendForward(activity: Activity, model: BaseForwardModel) = ForwardActivity.start(activity, model)
}
