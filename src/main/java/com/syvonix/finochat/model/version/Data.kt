package com.syvonix.finochat.model.version

/** A release of the app as the API lists it. */
data class Data(val version: String?, val remarks: String?, val url: String?)

/** The releases the API lists, newest first. */
data class VersionRsp(val data: List<Data>?)
