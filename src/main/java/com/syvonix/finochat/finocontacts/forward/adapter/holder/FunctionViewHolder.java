/*
 * Binds a function row from a ClickableItemDecorator: icon resource, name, divider visibility from
 * isEnabled, and the item's click function wrapped in FunctionClickListener.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.list.decorator.ClickableItemDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator;
import com.makeramen.roundedimageview.RoundedImageView;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FunctionViewHolder extends BaseViewHolder {
    private final RoundedImageView icon;
    private final TextView name;
    private final View divider;
    public static final FunctionViewHolder.Companion Companion = new FunctionViewHolder.Companion();
    public void bind(@NotNull Activity activity, @NotNull ItemDecorator decorator) {
        // Throws ClassCastException for any other decorator, so ContactsAdapter must map only
        // ClickableItemDecorator to type 2.
        ClickableItemDecorator item = (ClickableItemDecorator) decorator;
        // The decorator's resource id is used directly, so getResId must return a valid drawable
        // id.
        this.icon.setImageResource(item.getResId());
        name.setText(item.getName());
        // A disabled item hides its divider but keeps its space, unlike the
        // external contacts row, which uses GONE.
        divider.setVisibility(item.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        Function1 listener = item.getListener();
        // A null listener clears the click handler, so a recycled row does not keep the action of
        // the item it showed before.
        itemView.setOnClickListener(listener != null ? new FunctionClickListener(listener) : null);
    }

    private FunctionViewHolder(View itemView, ContactsCallback callback) {
        super(itemView);
        // The icon reuses the avatar id from the inflated layout.
        this.icon = itemView.findViewById(R.id.avatar);
        this.name = itemView.findViewById(R.id.name);
        this.divider = itemView.findViewById(R.id.divider);
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final BaseViewHolder create(@NotNull LayoutInflater inflater, @NotNull ViewGroup parent, @Nullable ContactsCallback callback) {
            // Inflated without attaching, because RecyclerView attaches rows itself.
            View v = inflater.inflate(R.layout.finocontacts_fragment_item_funciton, parent, false);
            return new FunctionViewHolder(v, callback);
        }
    }

}
