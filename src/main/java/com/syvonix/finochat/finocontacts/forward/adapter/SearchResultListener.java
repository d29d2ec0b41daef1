/*
 * Lets search result rows report toggles through onSelect and onRemoved and single picks in mode
 * 513, and ask isSelected while binding.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import org.jetbrains.annotations.NotNull;

public interface SearchResultListener {
    void onSelect(@NotNull String userId, @NotNull String name);

    boolean isSelected(@NotNull String userId);

    void onRemoved(@NotNull String userId);

    void onSingleSelect(@NotNull String userId, @NotNull String name);
}
