/*
 * Shows contact search results in a RecyclerView, with one SearchResultViewHolder per row. The
 * same selected-user list, listener, friends-only flag and mode are handed to every holder, which
 * decides enabled, checked and click behaviour. setResults replaces the whole list and
 * clearResults empties it.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult;
import com.syvonix.finochat.finocontacts.forward.adapter.holder.SearchResultViewHolder;

import androidx.core.view.ViewKt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {
    private final ArrayList<String> selectedUsers;
    private final SearchResultListener listener;
    private final boolean friendsOnly;
    private final int mode;

    private final ArrayList<ContactSearchResult> searchResults;
    private final LayoutInflater inflater;

    public SearchResultAdapter
            (@NotNull Activity activity, @NotNull ArrayList<String> selectedUsers, @NotNull SearchResultListener listener, boolean friendOnly, int mode) {
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.friendsOnly = friendOnly;
        this.mode = mode;

        searchResults = new ArrayList<>();

        this.inflater = activity.getLayoutInflater();
    }

    public final void clearResults() {
        // The size is read before clearing so the removal range covers the old rows. With 5
        // results this reports positions 0 to 4 removed; with none it reports an empty range.
        final int size = searchResults.size();
        searchResults.clear();
        notifyItemRangeRemoved(0, size);
    }

    public final void setResults(@NotNull List<ContactSearchResult> users) {
        searchResults.clear();
        searchResults.addAll(users);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return searchResults.size();
    }

    public void onBindViewHolder(@NotNull SearchResultViewHolder holder, int position) {
        ContactSearchResult result = searchResults.get(position);
        // The holder is passed as its own argument, and bind writes into that holder's views.
        holder.bind(holder, result);
    }

    @NotNull
    public SearchResultViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.finocontacts_item_forward_search_result, parent, false);
        SearchResultViewHolder holder = new SearchResultViewHolder(v, selectedUsers, listener, friendsOnly, mode);
        CheckBox checkBox = holder.getCheckBox();
        if (checkBox != null) {
            // Mode 513 hides the checkbox, and the holder treats the same mode as a single pick on
            // click.
            ViewKt.setVisible(checkBox, this.mode != 513);
        }
        return holder;
    }
}
