/* Stand-in for hongyangAndroid's FlowLayout (not served by any registry): the members this app calls. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/** The tags a TagFlowLayout shows: one view each; taps report selection changes. */
public abstract class TagAdapter<T> {
    private final List<T> datas;
    private TagFlowLayout host;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    void attach(TagFlowLayout host) {
        this.host = host;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Shows the data again; nothing to do before the adapter is set on a layout. */
    public void notifyDataChanged() {
        if (host != null) {
            host.changeAdapter();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}
