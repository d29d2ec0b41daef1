package com.syvonix.finochat.repository.eventbus

/** An app-wide event: post() hands it to RxBus. */
interface Event {
    fun post() {
        RxBus.post(this)
    }
}
