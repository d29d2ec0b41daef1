/*
 * Forwards each call to the same-level method of android.util.Log; the three-string forms prefix
 * the message with the method name and a colon, e.g. e("Tag", "load", "timeout") logs "load:
 * timeout". @JvmStatic lets Java call Log.d(...) without going through Companion.
 */
package com.syvonix.finochat.utils

/**
 * The app's log, over android.util.Log.
 */
class Log {
    companion object {
        @JvmStatic
        fun d(tag: String, msg: String) {
            android.util.Log.d(tag, msg)
        }

        @JvmStatic
        fun d(tag: String, method: String, msg: String) {
            android.util.Log.d(tag, "$method: $msg")
        }

        @JvmStatic
        fun i(tag: String, msg: String) {
            android.util.Log.i(tag, msg)
        }

        @JvmStatic
        fun v(tag: String, msg: String) {
            android.util.Log.v(tag, msg)
        }

        @JvmStatic
        fun e(tag: String, msg: String) {
            android.util.Log.e(tag, msg)
        }

        @JvmStatic
        fun e(tag: String, method: String, msg: String) {
            android.util.Log.e(tag, "$method: $msg")
        }

        @JvmStatic
        fun e(tag: String, msg: String, t: Throwable?) {
            android.util.Log.e(tag, msg, t)
        }
    }
}
