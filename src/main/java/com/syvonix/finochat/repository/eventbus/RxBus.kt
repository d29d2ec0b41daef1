package com.syvonix.finochat.repository.eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** App-wide events: what is posted reaches every subscriber of the moment. */
object RxBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun asObservable(): Observable<Any> = bus.hide()
}
