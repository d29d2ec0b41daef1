/* Stand-in for Anko (not served by any registry): the members this app calls. */
package org.jetbrains.anko

import android.content.Context

/** value dp in pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
