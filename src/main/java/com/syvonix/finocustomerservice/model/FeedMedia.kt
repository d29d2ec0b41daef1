package com.syvonix.finocustomerservice.model

/** An image or video of a feed item, kept in the net disk under netdiskId. */
data class FeedMedia(val width: Int, val height: Int, val netdiskId: String)
