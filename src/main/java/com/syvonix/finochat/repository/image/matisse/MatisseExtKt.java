/*
 * Opens Matisse's selected-image preview screen for one image and reads back the user's choice.
 * matissePreview packs a single Item into a SelectedItemCollection bundle, resets and fills the
 * shared SelectionSpec singleton that the preview screen reads, and starts the screen for a
 * result. obtainMatissePreviewResult later rebuilds the collection from the returned bundle and
 * turns it into content URIs.
 */
package com.syvonix.finochat.repository.image.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.syvonix.finochat.sdkcommon.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.lang.reflect.Constructor;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matisse扩展工具
 */
public final class MatisseExtKt {

    /**
     * 打开单张图片预览
     * @receiver activity
     * @param id 条目id
     * @param mimeType mime type 类型
     * @param size 条目大小
     * @param requestCode 请求码
     */
    public static final void matissePreview(@NotNull Activity activity, long id, @NotNull String mimeType, long size, int requestCode) {
        try {
            Intent intent = AnkoInternals.createIntent(activity, SelectedPreviewActivity.class, new Pair[0]);
            SelectedItemCollection collection = new SelectedItemCollection(activity);
            // A null bundle starts an empty collection, to which the single item is then added.
            collection.onCreate(null);

            // Item's constructor is not public, so it is called through reflection
            Class<Item> itemClass = Item.class;
            Class longType = Long.TYPE;
            Constructor<Item> itemConstructor = itemClass.getDeclaredConstructor(new Class[]{longType, String.class, longType, longType});
            itemConstructor.setAccessible(true);
            // Arguments follow the declared constructor order (long, String, long, long), and the
            // last long is passed as 0.
            collection.add(itemConstructor.newInstance(new Object[]{id, mimeType, size, 0L}));

            // This is the extra key under which the preview screen looks for its starting
            // selection.
            intent.putExtra("extra_default_bundle", collection.getDataWithBundle());

            // The spec is global state: getCleanInstance resets it, and it is filled before the
            // activity starts so the preview sees image types, this theme and the Glide engine.
            // With maxSelectable 1 and countable false, the check mark is a plain toggle rather
            // than a number.
            SelectionSpec selectionSpec = SelectionSpec.getCleanInstance();
            selectionSpec.hasInited = true;
            selectionSpec.mimeTypeSet = MimeType.ofImage();
            selectionSpec.themeId = R.style.Matisse_Dracula;
            selectionSpec.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            selectionSpec.imageEngine = new MatisseGlideEngine();
            selectionSpec.countable = false;
            selectionSpec.maxSelectable = 1;

            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable thrown) {
            // Reflection failures, such as a missing constructor, reach the caller unchanged
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 获取预览选择结果
     * @receiver activity
     * @param data 结果数据
     */
    @Nullable
    public static final List<Uri> obtainMatissePreviewResult(@NotNull Activity activity, @Nullable Intent data) {
        // No intent, or a result where the user left without applying, gives null; otherwise the
        // returned bundle restores the collection and its URIs are returned.
        if (data == null || !data.getBooleanExtra("extra_result_apply", false)) {
            return null;
        }
        SelectedItemCollection collection = new SelectedItemCollection(activity);
        Bundle bundle = data.getBundleExtra("extra_result_bundle");
        collection.onCreate(bundle);
        return collection.asListOfUri();

    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
