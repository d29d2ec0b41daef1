package com.syvonix.finocustomerservice.model

/** A rich-text feed item's attachment: its cover. */
data class RichData(val cover: FeedMedia)
