package com.syvonix.finochat.utils

/** Words the app shows that a deployment may rename; this one keeps them as they are. */
object SecurityWallReplace {
    @JvmStatic
    fun replace(text: String): String = text
}
