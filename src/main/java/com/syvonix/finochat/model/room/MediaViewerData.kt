package com.syvonix.finochat.model.room

import java.io.Serializable

/** One picture or video to view: its event and room (may be empty), address and type; mAvatarUrl: whose avatar it is. */
data class MediaViewerData(
    val eventId: String,
    val roomId: String,
    val url: String,
    val mime: String,
    val mAvatarUrl: String? = null
) : Serializable
