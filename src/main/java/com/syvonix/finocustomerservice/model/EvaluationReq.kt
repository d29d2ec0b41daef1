/*
 * Carries an evaluation value for a room; when not passed, dispatchMode and appType are read from
 * the shared ServiceFactory options each time one is built.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

data class EvaluationReq(val orderId: String?, val roomId: String, val staffId: String?, val value: String?, val msgId: String?,
                         val dispatchMode: String = ServiceFactory.getInstance().options.swan.dispatchMode,
                         val appType: String = ServiceFactory.getInstance().options.appType)
