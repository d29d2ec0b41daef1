/*
 * Wraps a GroupDynamic with a selected flag that can be changed after construction. The
 * two-argument constructor stores its canSelected argument as selected, and the one-argument
 * constructor sets it to true.
 */
package com.syvonix.finochat.finocontacts.list.decorator;

import com.syvonix.finochat.model.db.GroupDynamic;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class GroupDecorator extends ItemDecorator {

    @NotNull
    private final GroupDynamic group;

    /**
     * Starts as the constructor's canSelected value and changes only through setSelected.
     */
    private boolean selected;

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    @NotNull
    public final GroupDynamic getGroup() {
        return this.group;
    }

    public GroupDecorator(@NotNull GroupDynamic organization, boolean canSelected) {
        this.group = organization;
        this.selected = canSelected;
    }

    public GroupDecorator(@NotNull GroupDynamic organization) {
        this(organization, true);
    }

    // Kotlin default-argument constructor: bit 2 of the mask means canSelected defaults to true
    public GroupDecorator(GroupDynamic organization, boolean canSelected, int mask, DefaultConstructorMarker marker) {
        // For mask 2 or 3, (mask & 2) is 2, so selected becomes true whatever canSelected was; for
        // mask 0 or 1 the passed value is kept.
        this(organization, (mask & 2) != 0 ? true : canSelected);
    }
}
