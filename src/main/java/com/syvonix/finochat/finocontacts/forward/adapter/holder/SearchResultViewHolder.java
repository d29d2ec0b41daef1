/*
 * Binds one search result row and turns clicks into selection calls on SearchResultListener. A row
 * is enabled only if it is not already in selectedUsers and is a friend, or friendsOnly is set.
 * Its check mark also reflects the listener's isSelected. In mode 513 a click reports a single
 * pick; otherwise it flips the checkbox and reports select or remove.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder;

import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult;
import com.syvonix.finochat.finocontacts.forward.adapter.SearchResultListener;
import com.syvonix.finochat.finocontacts.forward.search.view.util.SearchTextHighlighter;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    private final ArrayList<String> selectedUsers;
    private final SearchResultListener listener;
    private final boolean friendsOnly;
    private final int mode;

    private final ImageView avatar;
    private final TextView name;
    private final TextView tags;
    /**
     * Created once per holder from the highlight color and reused by SearchTextHighlighter on each
     * bind.
     */
    private final ForegroundColorSpan highlightSpan;
    private final CheckBox checkBox;

    public SearchResultViewHolder
            (@NotNull View itemView, @NotNull ArrayList<String> selectedUsers, @NotNull SearchResultListener listener, boolean friendOnly, int mode) {
        super(itemView);
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.friendsOnly = friendOnly;
        this.mode = mode;

        this.avatar = itemView.findViewById(R.id.iv_avatar);
        this.name = itemView.findViewById(R.id.tv_title);
        this.tags = itemView.findViewById(R.id.tv_description);
        this.checkBox = itemView.findViewById(R.id.checkBox);
        this.highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.color_4285f4));
    }

    public final CheckBox getCheckBox() {
        return this.checkBox;
    }

    public final void bind(@NotNull final SearchResultViewHolder holder, @NotNull final ContactSearchResult result) {
        // Membership in the shared selectedUsers list fixes a row as checked and disabled.
        boolean selected = this.selectedUsers.contains(result.getUserId());
        boolean isFriend = this.friendsOnly || result.isFriends();
        // For example, with friendsOnly false, a non-friend that is not in selectedUsers gives
        // isFriend false, so enabled is false.
        final boolean enabled = isFriend && !selected;
        holder.itemView.setEnabled(enabled);
        holder.checkBox.setEnabled(enabled);
        SearchTextHighlighter.Companion.highlight(result.getName(), result.getMatchedString(), holder.name, this.highlightSpan);
        ArrayList<String> tagList = result.getTags();
        String tagsLabel;
        if (tagList != null) {
            // Tags are joined with the given separator and no prefix or suffix. Limit -1 means no
            // limit, so the ... truncation never applies. A null tag list sets null text, which
            // clears the previous row's tags.
            tagsLabel = CollectionsKt.joinToString(tagList, "、", "", "", -1, "...", null);
        } else {
            tagsLabel = null;
        }

        holder.tags.setText(tagsLabel);
        ImageLoaders.userAvatarLoader().loadByUserId(itemView.getContext(), result.getUserId(), holder.avatar);
        boolean checked;
        // checked is false only for an unselected, friend-eligible row that the listener does not
        // report as selected. The non-friend from the example above is therefore shown checked.
        if (!selected && (this.friendsOnly || result.isFriends()) && !this.listener.isSelected(result.getUserId())) {
            checked = false;
        } else {
            checked = true;
        }

        holder.checkBox.setChecked(checked);
        // Outside mode 513 the click reads the checkbox state, not the bind-time value, so
        // repeated taps alternate between onSelect and onRemoved.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                if (SearchResultViewHolder.this.mode == 513) {
                    SearchResultViewHolder.this.listener.onSingleSelect(result.getUserId(), result.getName());
                } else {
                    CheckBox box = holder.getCheckBox();
                    if (box.isChecked()) {
                        box.setChecked(false);
                        SearchResultViewHolder.this.listener.onRemoved(result.getUserId());
                    } else {
                        box.setChecked(true);
                        SearchResultViewHolder.this.listener.onSelect(result.getUserId(), result.getName());
                    }
                }

            }
        });
    }
}
