/* Stand-in for Bakumon's StatusLayoutManager (not served by any registry): the members this app calls. */
package me.bakumon.statuslayoutmanager.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps a content view for a status view (here: the empty one) in the content's place in its
 * parent, and back.
 */
public class StatusLayoutManager {
    /**
     * In the library the empty layout has a default; this stub has none, so calling
     * showEmptyLayout without setEmptyLayout tries to inflate resource id 0 and fails.
     */
    private final View contentLayout;
    private final int emptyLayoutId;
    private View emptyLayout;
    private View current;

    private StatusLayoutManager(Builder builder) {
        contentLayout = builder.contentLayout;
        emptyLayoutId = builder.emptyLayoutId;
        current = contentLayout;
    }

    public View getEmptyLayout() {
        if (emptyLayout == null) {
            emptyLayout = LayoutInflater.from(contentLayout.getContext()).inflate(emptyLayoutId, null, false);
        }
        return emptyLayout;
    }

    public void showEmptyLayout() {
        show(getEmptyLayout());
    }

    public void showSuccessLayout() {
        show(contentLayout);
    }

    private void show(View view) {
        if (current == view) {
            return;
        }
        ViewGroup parent = (ViewGroup) current.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(current);
            ViewGroup.LayoutParams params = current.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(view, index, params);
        }
        current = view;
    }

    public static class Builder {
        private final View contentLayout;
        private int emptyLayoutId;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        public Builder setEmptyLayout(int layoutId) {
            emptyLayoutId = layoutId;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
