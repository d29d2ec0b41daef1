/*
 * Holds the breadcrumb names of a navigation path, one row per level, growing with addName and
 * shrinking from the end with removeLast. Each row is bound with its position and the total count,
 * so NavigatorViewHolder can mark the last level and decide what a tap does.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.contacts.holder.NavigatorViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NavigatorAdapter extends RecyclerView.Adapter<NavigatorViewHolder> {

    @NotNull
    private final Activity activity;
    private final List<String> names;

    public NavigatorAdapter(@NotNull Activity activity) {
        super();
        this.activity = activity;
        this.names = new ArrayList<>();
    }

    public final void addName(@NotNull String name) {
        names.add(name);
        // A full refresh is used because every row's last-item styling depends on the count, so
        // older rows need rebinding too.
        this.notifyDataSetChanged();
    }

    public final void removeLast() {
        // Precondition: at least one name must be present; on an empty list this is remove(-1),
        // which throws.
        names.remove(getItemCount() - 1);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @NotNull
    @Override
    public NavigatorViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return NavigatorViewHolder.Companion.create(activity.getLayoutInflater(), parent);
    }

    @Override
    public void onBindViewHolder(@NotNull NavigatorViewHolder holder, int position) {
        holder.bind(this.activity, names.get(position), position, getItemCount());
    }
}
