package lib.sso.core.util;

import android.util.Base64;

/** Base64 text to bytes; text that is not Base64 gives null. */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
