/*
 * Holds one order evaluation with a score and an optional note; when not passed, pattern is read
 * from the shared ServiceFactory options at construction.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

data class EvaluateReq(
        val orderId: String,
        val retailId: String,
        val roomId: String,
        val staffId: String,
        val score: Int,
        val note: String = "",
        val pattern: String = ServiceFactory.getInstance().options.swan.dispatchMode
)
