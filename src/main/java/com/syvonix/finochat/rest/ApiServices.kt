@file:JvmName("ApiServices")

package com.syvonix.finochat.rest

/** The app API (function form of Client's apiService). */
fun getApiService(): ApiService = RetrofitUtil.apiService()
