/* Stand-in for Kennyc1012's BottomSheet (not served by any registry): the members this app calls. */
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of menu rows at the bottom of the screen. Tapping a row reports it to the listener and
 * closes the sheet; closing it otherwise (back, outside) reports a dismissal without selection.
 */
public class BottomSheet extends Dialog {
    public static final int DISMISS_EVENT_ITEM_SELECTED = -3;
    public static final int DISMISS_EVENT_MANUAL = -5;

    private final BottomSheetListener listener;
    private int dismissEvent = DISMISS_EVENT_MANUAL;

    BottomSheet(Context context, List<MenuItem> items, BottomSheetListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (MenuItem item : items) {
            // Each row shows only the item's title as plain text and leaves its icon undrawn,
            // unlike the library, whose rows show each item's icon beside its title.
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(48, 36, 48, 36);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSheetItemSelected(this, item, null);
                }
                dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                dismiss();
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(rows);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        setOnShowListener(d -> {
            if (listener != null) {
                listener.onSheetShown(this, null);
            }
        });
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.onSheetDismissed(this, null, dismissEvent);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final List<MenuItem> items = new ArrayList<>();
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMenuItems(List<MenuItem> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public Builder addMenuItem(MenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, items, listener);
            sheet.show();
            return sheet;
        }
    }
}
