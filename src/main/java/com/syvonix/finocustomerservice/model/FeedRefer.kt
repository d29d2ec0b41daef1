package com.syvonix.finocustomerservice.model

/** A feed item's forward count after one more forward. */
data class FeedRefer(val referNo: Int)
