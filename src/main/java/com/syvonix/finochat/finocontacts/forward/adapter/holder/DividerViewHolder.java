/*
 * Inflates the divider layout for every view type that has no matching case in ContactsAdapter's
 * onCreateViewHolder.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator;

import org.jetbrains.annotations.NotNull;

public final class DividerViewHolder extends BaseViewHolder {
    public static final DividerViewHolder.Companion Companion = new DividerViewHolder.Companion();

    /**
     * Nothing to bind: the row looks the same for every item, and the decorator is ignored.
     */
    public void bind(@NotNull Activity activity,
            @NotNull ItemDecorator decorator) {
    }

    private DividerViewHolder(View itemView) {
        super(itemView);
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final BaseViewHolder create(@NotNull LayoutInflater inflater, @NotNull ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the view to the parent itself.
            View v = inflater.inflate(R.layout.finocontacts_fragment_item_divider, parent, false);
            return new DividerViewHolder(v);
        }
    }
}
