package com.syvonix.finochat.components.utils

import io.reactivex.Observable

/** Tells cb true when the stream is subscribed to and false when it ends or is disposed. */
fun <T> Observable<T>.onLoading(cb: (Boolean) -> Unit): Observable<T> =
    doOnSubscribe { cb(true) }.doFinally { cb(false) }
