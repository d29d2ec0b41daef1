package com.syvonix.finochat.components.view

import android.view.View

/** The same padding on all four sides. */
fun View.setPadding(all: Int) = setPadding(all, all, all, all)
