/*
 * After a status change succeeds, posts an OnlineEvent carrying the new state on RxBus.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finocustomerservice.model.OnlineEvent
import io.reactivex.functions.Action

internal class OnlineStatusAction(private val online: Boolean) : Action {
    override fun run() {
        RxBus.post(OnlineEvent(online))
    }

}
