/* Stand-in for the Matisse image picker (not served by any registry): the members this app calls. */
package com.zhihu.matisse.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

/** Shows the selected items, one picture each, and returns them when "应用" (apply) is tapped. */
public class SelectedPreviewActivity extends Activity {
    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";

    private final SelectedItemCollection collection = new SelectedItemCollection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SelectionSpec spec = SelectionSpec.getInstance();
        super.onCreate(savedInstanceState);
        if (!spec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setTheme(spec.themeId);
        setRequestedOrientation(spec.orientation);
        collection.onCreate(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ImageEngine engine = spec.imageEngine;
        // Every item passed in is shown and returned as it is, while the library's preview pages
        // through the items one at a time and lets the user uncheck them before applying.
        for (Item item : collection.asList()) {
            ImageView image = new ImageView(this);
            root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            if (MimeType.GIF.mimeTypeName.equals(item.mimeType) && engine.supportAnimatedGif()) {
                engine.loadGifImage(this, metrics.widthPixels, metrics.heightPixels, image, item.getContentUri());
            } else {
                engine.loadImage(this, metrics.widthPixels, metrics.heightPixels, image, item.getContentUri());
            }
        }
        Button apply = new Button(this);
        apply.setText("应用");
        apply.setOnClickListener(v -> finishWith(true));
        root.addView(apply);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean apply) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT_APPLY, apply);
        result.putExtra(EXTRA_RESULT_BUNDLE, collection.getDataWithBundle());
        setResult(RESULT_OK, result);
        finish();
    }
}
