/* Stand-in for Kennyc1012's BottomSheet (not served by any registry): the members this app calls. */
package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.menu.ActionMenuItem;

/** One row of a BottomSheet: an id, a title and an optional icon. */
public class BottomSheetMenuItem extends ActionMenuItem {
    public BottomSheetMenuItem(Context context, int id, CharSequence title, Drawable icon) {
        super(context, 0, id, 0, 0, title);
        setIcon(icon);
    }

    public BottomSheetMenuItem(Context context, int id, CharSequence title, int iconRes) {
        super(context, 0, id, 0, 0, title);
        if (iconRes != 0) setIcon(iconRes);
    }
}
