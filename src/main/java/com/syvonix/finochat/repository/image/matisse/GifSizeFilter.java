/*
 * Rejects GIF picks in the Matisse picker whose pixel width or height is below a minimum or whose
 * byte size exceeds a limit. constraintTypes limits the filter to GIF, and filter returns null to
 * accept an item or an IncapableCause shown as a dialog to reject it.
 */
package com.syvonix.finochat.repository.image.matisse;

import android.content.Context;
import android.graphics.Point;

import com.syvonix.finochat.sdkcommon.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSize) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSize;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // Items whose type is outside constraintTypes are accepted without their bounds being
        // read.
        if (!needFiltering(context, item)) {
            return null;
        }

        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // Pixel bounds come from decoding the content URI, while the size test compares item.size
        // in bytes with mMaxSize.
        if (size.x < mMinWidth || size.y < mMinHeight || item.size > mMaxSize) {
            // The message shows only the minimum width and the byte limit converted to megabytes;
            // the minimum height is not in it.
            return new IncapableCause(IncapableCause.DIALOG, context.getString(R.string.error_gif,
                    mMinWidth, String.valueOf(PhotoMetadataUtils.getSizeInMB(mMaxSize))));
        }
        return null;
    }
}
