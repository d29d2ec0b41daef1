/*
 * Holds the log tag string that the video-call classes share.
 */
package com.syvonix.finovideochat;

import org.jetbrains.annotations.NotNull;

public final class TagKt {
    @NotNull
    public static final String LOG = "video";
}
