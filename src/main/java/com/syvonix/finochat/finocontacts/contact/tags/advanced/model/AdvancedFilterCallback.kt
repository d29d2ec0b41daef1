package com.syvonix.finochat.finocontacts.contact.tags.advanced.model

import com.syvonix.finochat.model.tags.TagResult

/** A screen of tag chips: mode 0 browses (a tap previews), 1 adds tags to overlayData, 2 to removalData. */
interface AdvancedFilterCallback {
    val mode: Int
    val overlayData: Map<TagResult, *>?
    val removalData: Map<TagResult, *>?

    fun onSelected(tagResult: TagResult?)
}
