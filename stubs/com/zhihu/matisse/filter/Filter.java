/* Stand-in for the Matisse image picker (not served by any registry): the members this app calls. */
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

/** A rule that may refuse an item; it applies only to the types it names. */
public abstract class Filter {

    public abstract Set<MimeType> constraintTypes();

    /** Null when the item may be picked, else why not. */
    public abstract IncapableCause filter(Context context, Item item);

    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.mimeTypeName.equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
