package com.syvonix.finochat.components.utils

import com.syvonix.finochat.model.CommonRsp
import com.syvonix.finochat.rest.ErrorHandleKt
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/** Works on the IO threads and answers on the main thread. */
fun Completable.asyncIO(): Completable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Hands block the server's error answer (errcode, error) when the request was refused. */
fun <T> Observable<T>.onError(block: (CommonRsp) -> Unit): Observable<T> =
        doOnError { if (it is HttpException) block(ErrorHandleKt.commonError(it)) }
