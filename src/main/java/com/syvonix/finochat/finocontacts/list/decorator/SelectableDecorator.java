/*
 * Carries only a selected flag, fixed at construction; the no-argument constructor sets it to
 * true.
 */
package com.syvonix.finochat.finocontacts.list.decorator;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SelectableDecorator extends ItemDecorator {

    private boolean selected;

    public SelectableDecorator(boolean selected) {
        this.selected = selected;
    }

    public SelectableDecorator() {
        this(true);
    }

    // Kotlin default-argument constructor: bit 1 of the mask means selected defaults to true
    public SelectableDecorator(boolean selected, int mask, DefaultConstructorMarker marker) {
        // For mask 1 or 3, selected becomes true and the passed flag is ignored; for mask 0 or 2
        // the flag is kept.
        this((mask & 1) != 0 ? true : selected);
    }

    public final boolean isSelected() {
        return selected;
    }

}
