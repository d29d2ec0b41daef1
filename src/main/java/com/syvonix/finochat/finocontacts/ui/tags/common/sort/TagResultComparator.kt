package com.syvonix.finochat.finocontacts.ui.tags.common.sort

import com.syvonix.finochat.model.tags.TagResult

/** Tags A-Z by the pinyin of their names. */
class TagResultComparator : Comparator<TagResult> {
    override fun compare(a: TagResult, b: TagResult) = a.getLetter().compareTo(b.getLetter())
}
