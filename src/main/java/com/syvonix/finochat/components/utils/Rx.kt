package com.syvonix.finochat.components.utils

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Works on the IO threads and answers on the main thread. */
fun <T> Single<T>.asyncIO(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.asyncIO(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("asyncIOSingle")
fun <T> asyncIO(single: Single<T>): Single<T> = single.asyncIO()

@JvmName("asyncIOObservable")
fun <T> asyncIO(observable: Observable<T>): Observable<T> = observable.asyncIO()

/** Answers on the main thread, and only while the screen (or other lifecycle) lives. */
fun <T> Single<T>.bindToLifecycleSafely(provider: com.trello.rxlifecycle2.LifecycleProvider<*>): Single<T> =
    observeOn(AndroidSchedulers.mainThread()).compose(provider.bindToLifecycle<T>())
