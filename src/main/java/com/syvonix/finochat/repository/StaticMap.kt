package com.syvonix.finochat.repository

import com.syvonix.finochat.services.ServiceFactory

/** The address of a static map picture centred on the place, from the app's server. */
fun staticMap(lat: Double, lng: Double, width: Int, height: Int): String {
    val options = ServiceFactory.getInstance().options
    return options.apiURLTrimmed + options.apiPrefix + "staticmap?center=$lat,$lng&size=${width}x$height"
}
