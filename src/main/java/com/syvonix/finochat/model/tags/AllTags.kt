package com.syvonix.finochat.model.tags

/** The user's tags: the system's and the user's own (custom). */
class AllTags(val sys: List<TagResult>?, val cust: List<TagResult>?)
