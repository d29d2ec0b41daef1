/*
 * Sends one statistics report per call to the ApmApi endpoint on the io scheduler, logging
 * failures and ignoring success.
 */
package com.syvonix.finochat.repository.statistics

import com.syvonix.finochat.model.statistics.StatisticsReq
import com.syvonix.finochat.rest.ApmApi
import com.syvonix.finochat.rest.api
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.schedulers.Schedulers

/** Reports what the signed-in user did (a click, a field set) to the app's statistics endpoint. */
object StatisticsManager {
    fun onEvent(type: String, event: String, vararg params: Pair<String, String>) {
        // Without a signed-in session nothing is logged or sent. type and params reach only the
        // debug log, while the request carries user id, event, current milliseconds and sdk
        // version.
        val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: return
        Log.d("StatisticsManager", "$type $event ${params.toList()}")
        api<ApmApi>().report(StatisticsReq(userId, event, System.currentTimeMillis(), ServiceFactory.getInstance().options.sdkVersion))
                .subscribeOn(Schedulers.io())
                .subscribe({}, { Log.e("StatisticsManager", event, it) })
    }
}
