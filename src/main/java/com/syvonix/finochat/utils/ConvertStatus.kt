package com.syvonix.finochat.utils

/** Where a voice message's speech-to-text stands. */
enum class ConvertStatus { IDLE, CONVERTING, SUCCESS, FAILURE }

interface ConvertEventListener {
    fun onConvertStatusChanged(status: ConvertStatus, result: String?)
}
