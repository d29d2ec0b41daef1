package com.syvonix.finocustomerservice.model

/** An industry feed item's attachment: its cover. */
data class IndustryData(val cover: FeedMedia)
