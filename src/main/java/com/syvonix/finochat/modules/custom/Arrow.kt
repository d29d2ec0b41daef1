package com.syvonix.finochat.modules.custom

/** The side a bubble's arrow points to: left for received messages, right for sent ones. */
enum class Arrow { LEFT, RIGHT }
