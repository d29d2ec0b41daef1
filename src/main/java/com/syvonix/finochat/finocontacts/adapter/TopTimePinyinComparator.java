package com.syvonix.finochat.finocontacts.adapter;

import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * TopTime order by pinyin comparator
 */
public final class TopTimePinyinComparator implements Comparator<OrganizationUserWrapper> {

    /**
     * Stateless, so one shared instance serves every sort.
     */
    public static final TopTimePinyinComparator INSTANCE = new TopTimePinyinComparator();

    private TopTimePinyinComparator() {
    }

    /**
     * Compare two input object for topTime or pinyin
     */
    @Override
    public int compare(@NotNull OrganizationUserWrapper o1,
                       @NotNull OrganizationUserWrapper o2) {

        //if topTime does not equals, topTime is bigger, stand close to the front
        if (o1.user.topTime < o2.user.topTime) {
            // Descending topTime: a user with topTime 200 sorts before one with 100, whatever
            // their pinyin.
            return 1;
        } else if (o1.user.topTime > o2.user.topTime) {
            return -1;
        } else {

            // This point is reached only when topTime is equal. pinyin must be non-empty here, or
            // charAt(0) throws StringIndexOutOfBoundsException.
            char firstCharOfPinyinOfFirst = o1.pinyin.charAt(0);
            char firstCharOfPinyinOfSecond = o2.pinyin.charAt(0);

            if (firstCharOfPinyinOfFirst == firstCharOfPinyinOfSecond) {
                // Same lead ('@', '#' or a letter): by pinyin. (Two '@' or two '#' gave -1 both
                // ways, which left them unordered and broke the sort's contract.)
                return o1.pinyin.compareTo(o2.pinyin);
            } else if ('@' == firstCharOfPinyinOfFirst || '#' == firstCharOfPinyinOfSecond) {
                //pinyin starting with '@' stands close to the front
                return -1;
            } else if ('@' == firstCharOfPinyinOfSecond || '#' == firstCharOfPinyinOfFirst) {
                //pinyin starting with '#' stands close to the end
                return 1;
            } else {

                //otherwise order by pinyin
                return o1.pinyin.compareTo(o2.pinyin);
            }
        }
    }
}
