package com.syvonix.finochat.model

/** What the organisation allows a user: encryptFlag, end-to-end encrypted groups. */
class OrgProfile(val encryptFlag: Boolean)
