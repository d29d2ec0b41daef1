package com.syvonix.finochat.model

/** The WeChat scene id a share QR code is made for. */
data class SenseIdRsp(val senseId: String)
