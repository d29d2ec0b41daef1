package com.syvonix.finochat.finocontacts.adapter;

import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Rank comparator
 */
public final class RankComparator implements Comparator<OrganizationUserWrapper> {

    /**
     * Stateless, so one shared instance serves every sort. Swapping the arguments gives descending
     * rank: rank 5 sorts before rank 2.
     */
    public static final RankComparator INSTANCE = new RankComparator();

    private RankComparator() {
    }

    /**
     * Compare two input object for rank
     */
    @Override
    public int compare(@NotNull OrganizationUserWrapper o1,
                       @NotNull OrganizationUserWrapper o2) {

        //rank is bigger, stand close to the front
        return Integer.compare(o2.user.rank, o1.user.rank);
    }
}
