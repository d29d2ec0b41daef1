@file:JvmName("Status")

package com.syvonix.finochat.components.view

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

/** Shows the empty view when empty, else the content. */
fun StatusLayoutManager.showStatus(empty: Boolean) = if (empty) showEmptyLayout() else showSuccessLayout()
