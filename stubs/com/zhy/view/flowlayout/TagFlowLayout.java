/* Stand-in for hongyangAndroid's FlowLayout (not served by any registry): the members this app calls. */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/** A FlowLayout of an adapter's tag views; a tap selects a tag or, tapped again, unselects it. */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        changeAdapter();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void changeAdapter() {
        removeAllViews();
        selected.clear();
        TagAdapter raw = adapter;
        for (int i = 0; i < raw.getCount(); i++) {
            View view = raw.getView(this, i, raw.getItem(i));
            final int position = i;
            view.setOnClickListener(v -> {
                if (selected.remove(position)) {
                    v.setSelected(false);
                    raw.unSelected(position, v);
                } else {
                    selected.add(position);
                    v.setSelected(true);
                    raw.onSelected(position, v);
                }
            });
            addView(view);
        }
    }
}
