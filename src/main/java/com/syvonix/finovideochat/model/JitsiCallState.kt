package com.syvonix.finovideochat.model

/** Where this device is in a group call: none, its invitation ringing, or joining it. */
enum class JitsiCallState {
    NONE,
    RINGING,
    CONNECTING
}
