/*
 * Base for the contact list holders. ContactsAdapter calls bind with the activity and the row's
 * decorator, and each subclass casts the decorator to the type it expects.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator;

import org.jetbrains.annotations.NotNull;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public abstract void bind(@NotNull Activity activity, @NotNull ItemDecorator itemDecorator);

    public BaseViewHolder(@NotNull View itemView) {
        super(itemView);
    }
}
