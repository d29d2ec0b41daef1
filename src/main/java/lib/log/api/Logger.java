/*
 * Hands out printers bound to one tag, each line going to Android's Log at info, warn or error
 * level; error passes the throwable along so its stack trace is logged too.
 */
package lib.log.api;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static LogPrinter forTag(final String tag) {
        return new LogPrinter() {
            @Override
            public void info(String message) {
                Log.i(tag, message);
            }

            @Override
            public void warn(String message) {
                Log.w(tag, message);
            }

            @Override
            public void error(Throwable t, String message) {
                Log.e(tag, message, t);
            }
        };
    }
}
