/*
 * Shows one organization row in a list and, when the row is tapped, opens that organization's
 * level as a new OrganizationFragment. The Companion inflates the branch layout and passes the
 * callback and both selection flags into the holder. bind sets the name, shows the blank view only
 * on the first row and the divider on the others, and installs a click listener that builds the
 * fragment and hands it to the callback.
 */
package com.syvonix.finochat.finocontacts.contacts.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationFragment;
import com.syvonix.finochat.model.db.Organization;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View holder for show organization
 */
public final class OrganizationViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    public static final Companion Companion = new Companion();
    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public final OrganizationViewHolder create(@NotNull LayoutInflater inflater,
                                                   @NotNull ViewGroup parent,
                                                   @Nullable ContactsCallback callback,
                                                   boolean strangerSelectable,
                                                   boolean includeSelf) {
            View view = inflater.inflate(R.layout.finocontacts_item_branch, parent, false);
            return new OrganizationViewHolder(view, callback, strangerSelectable, includeSelf);
        }
    }

    /**
     * This is nullable: with no callback, tapping a row builds the fragment but nothing is shown.
     */
    private final ContactsCallback callback;
    private final TextView nameView;
    private final View blank;
    private final View divider;

    /**
     * Both flags are passed unchanged to every fragment opened from this row, so deeper levels
     * keep the same stranger and self selection.
     */
    private final boolean strangerSelectable;
    private final boolean includeSelf;

    public OrganizationViewHolder(@NotNull View itemView,
                                  @Nullable ContactsCallback callback,
                                  boolean strangerSelectable,
                                  boolean includeSelf) {
        super(itemView);
        this.callback = callback;
        this.strangerSelectable = strangerSelectable;
        this.includeSelf = includeSelf;
        this.nameView = itemView.findViewById(R.id.name);
        this.divider = itemView.findViewById(R.id.divider);
        this.blank = itemView.findViewById(R.id.blank);
    }

    public final void bind(@NotNull List<? extends Organization> items, int position) {
        final Organization organization = items.get(position);
        this.nameView.setText(organization.name);
        // Example: position 0 shows blank and hides divider, while position 1 and later hide blank
        // and show divider. Both branches set both views, so a recycled row is always reset.
        if (position == 0) {
            blank.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            blank.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
        // organization is captured as final, so the listener opens the organization bound here;
        // rebinding a recycled row replaces the listener.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The new fragment is keyed by the organization's id and type and also receives
                // its name.
                OrganizationFragment fragment = OrganizationFragment.Companion.newInstanceWithId(
                        organization.id, organization.type, organization.name,
                        strangerSelectable, includeSelf);
                if (callback != null) {
                    callback.pushFragment(fragment);
                }

            }
        });
    }
}
