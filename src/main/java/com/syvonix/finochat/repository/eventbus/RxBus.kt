package com.syvonix.finochat.repository.eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app's event bus: what one screen posts, the screens listening hear. */
object RxBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun post(event: Any) = bus.onNext(event)

    @JvmStatic
    fun asObservable(): Observable<Any> = bus
}
