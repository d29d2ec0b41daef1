/*
 * Renders one breadcrumb level of a navigation path and handles taps on it. The Companion factory
 * inflates the row, the constructor resolves the two text colours once, and bind styles the row by
 * whether it is the last level. It then sets a click listener that either closes the activity for
 * the first level or asks a NavigationStackCallback activity to pop back to the tapped level.
 */
package com.syvonix.finochat.finocontacts.contacts.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.organization.callback.NavigationStackCallback;
import com.syvonix.utility.utils.ResourceKt;

import org.jetbrains.annotations.NotNull;

/**
 * Recycler view holder for navigator
 */
public final class NavigatorViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Create view holder with layout inflater
         */
        @NotNull
        public final NavigatorViewHolder create(@NotNull LayoutInflater inflater,
                                                @NotNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.finocontacts_item_organization_navigator, parent, false);
            return new NavigatorViewHolder(view);
        }
    }

    private final TextView nameText;
    private final ImageView icon;

    private final int normalColor;
    private final int selectedColor;

    public NavigatorViewHolder(@NotNull View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.name);
        icon = itemView.findViewById(R.id.icon);

        Context context = itemView.getContext();
        // normalColor comes from a theme attribute, so it follows the current theme, while
        // selectedColor is a fixed value.
        normalColor = ResourceKt.attrColor(context, R.attr.TP_color_normal);
        selectedColor = Color.parseColor("#66030d1e");
    }

    /**
     * Bind data to the holder
     */
    public final void bind(@NotNull final Activity activity,
                           @NotNull String name,
                           final int position,
                           final int itemCount) {
        // Example: with itemCount 3, only position 2 is last, so it gets selectedColor and its
        // icon is hidden, while positions 0 and 1 show the icon.
        final boolean isLast = position == itemCount - 1;

        nameText.setText(name);
        nameText.setTextColor(isLast ? selectedColor : normalColor);
        icon.setVisibility(isLast ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // position and itemCount are the values captured at bind time, which is why the
                // adapter rebinds every row on each change. Position 0 finishes the activity even
                // when it is also the only level.
                if (position == 0) {
                    activity.finish();
                } else {

                    if (activity instanceof NavigationStackCallback) {
                        // Tapping the last level does nothing; for example, tapping position 1 of
                        // 3 calls popFragments(1, 3).
                        if (position != itemCount - 1) {
                            ((NavigationStackCallback) activity).popFragments(position, itemCount);
                        }
                    }
                }

            }
        });
    }
}
