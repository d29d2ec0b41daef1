/*
 * Binds one friend search result row: it shows the name, loads the avatar by the friend's id, and
 * opens FriendInfoActivity on tap with that id and name as extras.
 */
package com.syvonix.finochat.finocontacts.contacts.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivity;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import org.jetbrains.annotations.NotNull;

/**
 * Friend view holder for friend add search results.
 */
public final class FriendViewHolder extends RecyclerView.ViewHolder {

    private TextView nameText;
    private ImageView avatar;

    public FriendViewHolder(@NotNull View itemView) {
        super(itemView);
        // The views are looked up once here and reused on every bind while the holder is recycled.
        this.nameText = itemView.findViewById(R.id.nickname);
        this.avatar = itemView.findViewById(R.id.iv_avatar);
    }

    /**
     * Bind friend data to the holder
     */
    public final void bind(@NotNull FriendAdding friend) {
        // These are captured as final locals so the click listener carries this bind's values. A
        // later bind sets a new listener, so a recycled row never opens a previous friend.
        final String fcid = friend.getFcid();
        final String name = friend.getName();
        this.nameText.setText(name);
        // The avatar is looked up by fcid, not by name.
        ImageLoaders.userAvatarLoader()
                .loadByUserId(this.itemView.getContext(), fcid, avatar);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context context = itemView.getContext();
                Intent intent = new Intent(context, FriendInfoActivity.class)
                        .putExtra("userId", fcid)
                        .putExtra("name", name);
                itemView.getContext().startActivity(intent);
            }
        });
    }
}
