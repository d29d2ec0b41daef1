/*
 * Binds the fixed external contacts row: a set label, a drawable avatar, and a divider shown only
 * for a selected item. A click either pushes an external OrganizationFragment through the
 * ContactsCallback while contacts are being selected, or starts OrganizationActivity otherwise.
 * The callback is given once at creation and read at click time, so selectStatus and
 * isStrangerSelectable are checked on each click rather than at bind.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationFragment;
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.SelectableDecorator;
import com.syvonix.finochat.repository.image.loader.ImageOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalContactsViewHolder extends BaseViewHolder {
    private final RoundedImageView avatar;
    private final TextView name;
    private final View divider;
    private final ContactsCallback callback;
    public static final ExternalContactsViewHolder.Companion Companion = new ExternalContactsViewHolder.Companion();

    public void bind(@NotNull Activity activity, @NotNull final ItemDecorator decorator) {
        // Throws ClassCastException if the adapter ever binds another decorator type here.
        SelectableDecorator selectable = (SelectableDecorator) decorator;
        // GONE, so the divider takes no space when the item is not selected.
        divider.setVisibility(selectable.isSelected() ? View.VISIBLE : View.GONE);
        // The label is a fixed string, not taken from the decorator.
        name.setText("外部联系人");
        // The avatar comes from a local drawable resource, loaded through Glide with the room
        // avatar options.
        Glide.with(itemView.getContext()).load(Integer.valueOf(R.drawable.sdk_contacts_ic_external))
                .apply(ImageOptions.roomAvatarOptions).into(this.avatar);
        // The listener is set again on each bind, replacing whatever a recycled row held.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // A null callback counts as status 0, so without one a click always starts
                // OrganizationActivity.
                if ((callback != null ? callback.selectStatus() : 0) != 0) {
                    // Selecting contacts: open the external contacts inside the current flow
                    // This branch runs only with a non-null callback, so the true fallback is not
                    // reached here.
                    boolean strangerSelectable = callback != null ? callback.isStrangerSelectable() : true;
                    OrganizationFragment fragment = OrganizationFragment.Companion.newExternalInstance(strangerSelectable, true);
                    if (callback != null) {
                        callback.pushFragment(fragment);
                    }
                } else {
                    // Starts the activity with a fixed request string as its second argument.
                    OrganizationActivity.Companion.start(itemView.getContext(), "com.syvonix.ExternalContacts.REQ");
                }

            }
        });
    }

    /**
     * avatar, name and divider are looked up once here and reused on every bind.
     */
    private ExternalContactsViewHolder(View itemView, ContactsCallback callback) {
        super(itemView);
        this.callback = callback;
        this.avatar = itemView.findViewById(R.id.avatar);
        this.name = itemView.findViewById(R.id.name);
        this.divider = itemView.findViewById(R.id.divider);
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final BaseViewHolder create(@NotNull LayoutInflater inflater, @NotNull ViewGroup parent, @Nullable ContactsCallback callback) {
            View v = inflater.inflate(R.layout.finocontacts_fragment_item_organization, parent, false);
            return new ExternalContactsViewHolder(v, callback);
        }
    }

}
