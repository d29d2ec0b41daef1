/*
 * Checks the preview helpers: matissePreview starts SelectedPreviewActivity for result with the
 * given request code, and obtainMatissePreviewResult turns that screen's result intent into a list
 * of Uris. Two previews are built from the same started intent. The one applied with its button
 * yields a single image Uri made from the media id. The one left with back yields null, and so
 * does a null intent.
 */
package com.syvonix.finochat.repository.image.matisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

/** matissePreview opens the one-item preview; obtainMatissePreviewResult gives its Uris only when applied. */
@RunWith(RobolectricTestRunner.class)
public class MatisseExtTest {

    @Test
    public void thePreviewReturnsTheOneItemOnlyWhenApplied() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are media id 42, the mime type, a size of 2048 and request code 7; the id
        // reappears in the Uri checked below.
        MatisseExtKt.matissePreview(host, 42L, "image/jpeg", 2048L, 7);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(SelectedPreviewActivity.class.getName(), started.intent.getComponent().getClassName());

        SelectedPreviewActivity applied = Robolectric.buildActivity(SelectedPreviewActivity.class, started.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The apply button is found by its visible text because the test has no view id for it.
        applied.getWindow().getDecorView().findViewsWithText(buttons, "应用", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // The expected Uri is the external images content Uri with id 42 appended.
        assertEquals(Collections.singletonList(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42L)),
                MatisseExtKt.obtainMatissePreviewResult(host, shadowOf(applied).getResultIntent()));

        SelectedPreviewActivity left = Robolectric.buildActivity(SelectedPreviewActivity.class, started.intent).setup().get();
        // Leaving with back sets a result intent that carries no applied selection.
        left.onBackPressed();
        Intent notApplied = shadowOf(left).getResultIntent();
        assertNull(MatisseExtKt.obtainMatissePreviewResult(host, notApplied));
        // A null intent is accepted and also gives null.
        assertNull(MatisseExtKt.obtainMatissePreviewResult(host, null));
    }
}
