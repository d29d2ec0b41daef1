/*
 * Holds a row's label, a resource id, a click callback that receives the View, and an enabled
 * flag. The three-argument constructor sets enabled to true.
 */
package com.syvonix.finochat.finocontacts.list.decorator;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class ClickableItemDecorator extends ItemDecorator {

    @NotNull
    private final String name;
    private final int resId;
    @NotNull
    private final Function1<View, Unit> listener;

    /**
     * Nothing in this class writes enabled after construction.
     */
    private boolean enabled;

    public final boolean isEnabled() {
        return enabled;
    }

    public ClickableItemDecorator(@NotNull String name, int resId, @NotNull Function1<? super View, Unit> listener, boolean enabled) {
        this.name = name;
        this.resId = resId;
        // The raw cast narrows the wildcard type, which works because a function accepting a
        // supertype of View also accepts a View.
        this.listener = (Function1) listener;
        this.enabled = enabled;
    }

    @NotNull
    public final Function1<View, Unit> getListener() {
        return this.listener;
    }

    public ClickableItemDecorator(@NotNull String name, int resId, @NotNull Function1<? super View, Unit> listener) {
        this(name, resId, listener, true);
    }

    // Kotlin default-argument constructor: bit 8 of the mask means enabled defaults to true
    public ClickableItemDecorator(String name, int resId, Function1 listener, boolean enabled, int mask, DefaultConstructorMarker marker) {
        // For mask 9, (mask & 8) is 8, so enabled is true even if false was passed; for mask 1 it
        // is 0 and the passed value stays.
        this(name, resId, listener, (mask & 8) != 0 ? true : enabled);
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final int getResId() {
        return this.resId;
    }
}
