@file:JvmName("Client")

package com.syvonix.finochat.rest

// Kotlin forms of the app API's clients (ClientKt's api() is a Java rendering that can't work).

/** The app API as a Retrofit service of type T. */
inline fun <reified T> api(): T = RetrofitUtil.retrofit().create(T::class.java)

val apiService: ApiService
    get() = RetrofitUtil.apiService()
