/*
 * Immutable record of one operation on a retail's intention, with source and target levels and
 * time.
 */
package com.syvonix.finocustomerservice.model

data class Intention(
    val change: Int,
    val info: String,
    val operationTime: Long,
    val operationType: String,
    val retailId: String,
    val retailName: String,
    val sourceIntention: Int, // 原意向度
    val targetIntention: Int
)
