package com.syvonix.finochat.model

/** A user's organisation profile as the app API gives it. */
class OrgProfile(val encryptFlag: Boolean = false)
