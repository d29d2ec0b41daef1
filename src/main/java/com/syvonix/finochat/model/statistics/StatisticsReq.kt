package com.syvonix.finochat.model.statistics

/**
 * One usage report: which user did what, when, on which app version.
 */
data class StatisticsReq(
    val userId: String,
    val event: String,
    val time: Long,
    val appVersion: String?
)
