/* Stand-in for the Matisse image picker (not served by any registry): the members this app calls. */
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

/** The picked items; passed between screens as a Bundle. */
public class SelectedItemCollection {
    private static final String STATE_SELECTION = "state_selection";

    private ArrayList<Item> items = new ArrayList<>();

    public SelectedItemCollection(Context context) {
    }

    /** Restores the items a bundle from getDataWithBundle() holds; null starts empty. */
    public void onCreate(Bundle bundle) {
        ArrayList<Item> saved = bundle == null ? null : bundle.getParcelableArrayList(STATE_SELECTION);
        items = saved == null ? new ArrayList<>() : saved;
    }

    public boolean add(Item item) {
        return !items.contains(item) && items.add(item);
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        return bundle;
    }

    public List<Item> asList() {
        return new ArrayList<>(items);
    }

    public List<Uri> asListOfUri() {
        List<Uri> uris = new ArrayList<>();
        for (Item item : items) {
            uris.add(item.getContentUri());
        }
        return uris;
    }
}
