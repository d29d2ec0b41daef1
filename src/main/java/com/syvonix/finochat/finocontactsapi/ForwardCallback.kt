package com.syvonix.finochat.finocontactsapi

/** Hears that a forward screen is done. */
interface ForwardCallback {
    fun onSuccess()
}
