/*
 * Shows friend search results in a RecyclerView: callers replace the whole list with setFriends or
 * empty it with clearItems, and each row is inflated from the search item layout and handed to a
 * FriendViewHolder, which binds one FriendAdding entry. The given list's elements are copied into
 * the adapter's own list, so the caller's list object is not kept.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contacts.holder.FriendViewHolder;
import com.syvonix.finochat.model.contact.FriendAdding;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FriendSearchAdapter extends RecyclerView.Adapter<FriendViewHolder> {

    @NotNull
    private final Activity activity;
    private List<FriendAdding> friends;

    public FriendSearchAdapter(@NotNull Activity activity) {
        super();
        this.activity = activity;
        this.friends = new ArrayList<>();
    }

    public final void setFriends(@NotNull List<FriendAdding> list) {
        friends.clear();
        friends.addAll(list);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        int itemCount = friends.size();
        friends.clear();
        // The count is read before clear() because afterwards size() is 0; for example, 5 results
        // give notifyItemRangeRemoved(0, 5).
        notifyItemRangeRemoved(0, itemCount);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @NotNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = activity.getLayoutInflater().inflate(
                R.layout.finocontacts_item_add_friend_search, viewGroup, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull FriendViewHolder friendViewHolder, int i) {
        friendViewHolder.bind(friends.get(i));
    }
}
