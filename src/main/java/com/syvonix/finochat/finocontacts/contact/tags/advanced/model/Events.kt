package com.syvonix.finochat.finocontacts.contact.tags.advanced.model

import com.syvonix.finochat.model.tags.TagResult

/** A chip of the label's list was picked. */
class AdvancedModeNotifyJust(val label: String)

/** How many distinct users the listed tags hold. */
class AdvancedFilterLimitRefresh(val limit: Int)

/** The tag a chip view shows, kept as the view's tag. */
class ViewDataHolder(val tagResult: TagResult?)
