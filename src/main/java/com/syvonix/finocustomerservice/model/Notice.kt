package com.syvonix.finocustomerservice.model

/** A notice to the staff: its title, text and time (ms). */
data class Notice(val title: String?, val text: String?, val time: Long?)
