/* Stand-in for Anko's toast helpers (Anko is not on Maven Central): the members the app calls. */
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
