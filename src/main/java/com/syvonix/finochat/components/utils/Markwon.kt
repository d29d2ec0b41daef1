/*
 * Creates one Markwon from the application context on first use, then returns that same instance.
 */
package com.syvonix.finochat.components.utils

import android.content.Context
import io.noties.markwon.Markwon

private var markwon: Markwon? = null

/** The app's one Markwon instance. */
fun Context.markwon(): Markwon = markwon ?: Markwon.create(applicationContext).also { markwon = it }
