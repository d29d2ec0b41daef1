package com.syvonix.finochat.repository.eventbus

/** A room's watermark was turned on or off. */
class WaterMarkEvent(val on: Boolean)
