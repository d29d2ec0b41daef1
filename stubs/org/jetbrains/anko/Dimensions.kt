/* Stand-in for Anko (not served by any registry): the members this app calls. */
package org.jetbrains.anko

import android.content.Context

/** dp to pixels at the screen's density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
