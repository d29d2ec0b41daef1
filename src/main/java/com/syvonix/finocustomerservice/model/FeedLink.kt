package com.syvonix.finocustomerservice.model

/** A feed item's link: its address, card title and description, and an optional cover. */
data class FeedLink(val url: String, val title: String?, val description: String?, val cover: FeedMedia?)
