/* Stand-in for the Matisse image picker (not served by any registry): the members this app calls. */
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/** The settings of the picker's next screen, shared by the caller and the screen. */
public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public boolean hasInited;
    public Set<MimeType> mimeTypeSet;
    public int themeId;
    public int orientation;
    public ImageEngine imageEngine;
    public boolean countable;
    public int maxSelectable;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    /** The shared settings, reset to their defaults. */
    public static SelectionSpec getCleanInstance() {
        INSTANCE.hasInited = false;
        INSTANCE.mimeTypeSet = MimeType.ofImage();
        INSTANCE.themeId = 0;
        INSTANCE.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        INSTANCE.imageEngine = null;
        INSTANCE.countable = false;
        INSTANCE.maxSelectable = 1;
        return INSTANCE;
    }
}
