package com.syvonix.finochat.model

/** A record of one share: what (type) was shared by which staff, where (channel) and how (method). */
data class Share(
        val shareId: String,
        val staffId: String,
        val type: String,
        val channel: String,
        val method: String,
        val roomId: String,
        val remark: String
)
