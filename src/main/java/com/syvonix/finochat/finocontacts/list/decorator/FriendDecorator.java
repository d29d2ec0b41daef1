/*
 * Wraps one Friend for a contact row, plus a section header text that can be replaced after
 * construction; UserItemViewHolder shows the header only when it is not blank.
 */
package com.syvonix.finochat.finocontacts.list.decorator;

import com.syvonix.finochat.model.db.Friend;

import org.jetbrains.annotations.NotNull;

public final class FriendDecorator extends ItemDecorator {

    @NotNull
    private final Friend friend;
    @NotNull
    private String header;

    @NotNull
    public final String getHeader() {
        return this.header;
    }

    public final void setHeader(@NotNull String header) {
        this.header = header;
    }

    @NotNull
    public final Friend getFriend() {
        return this.friend;
    }

    public FriendDecorator(@NotNull Friend user) {
        this.friend = user;
        // An empty header makes the row show its divider instead of a header.
        this.header = "";
    }
}
