/*
 * Unit tests for the two member comparators and for the pinyin key a wrapper builds from a name.
 * The member helper makes a wrapper whose name and pinyin are the same string, so a sort driven by
 * pinyin can be checked by reading names back. The first test shows the two pinned members
 * (topTime 9 and 5) leading, then '@'-led keys, plain letters and '#'-led keys, each group in
 * pinyin order.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;

import com.syvonix.finochat.finocontacts.adapter.RankComparator;
import com.syvonix.finochat.finocontacts.adapter.TopTimePinyinComparator;
import com.syvonix.finochat.model.db.OrganizationUser;
import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The two member orders of an organisation level. */
public class MemberOrderTest {

    /**
     * The pinyin field is overwritten after construction, so the sort key is exactly the string
     * given, whatever key the constructor derived from the name.
     */
    private static OrganizationUserWrapper member(String pinyin, long topTime, int rank) {
        OrganizationUser user = new OrganizationUser();
        user.name = pinyin;
        user.topTime = topTime;
        user.rank = rank;
        OrganizationUserWrapper wrapper = new OrganizationUserWrapper(user, true);
        wrapper.pinyin = pinyin;
        return wrapper;
    }

    private static List<String> names(List<OrganizationUserWrapper> members) {
        List<String> names = new ArrayList<>();
        for (OrganizationUserWrapper member : members) {
            names.add(member.user.name);
        }
        return names;
    }

    @Test
    public void pinnedFirstThenAtLedThenLettersThenHashLedEachByPinyin() {
        List<OrganizationUserWrapper> members = new ArrayList<>(Arrays.asList(
                member("#2", 0, 0), member("ZHAO", 0, 0), member("@B", 0, 0), member("#1", 0, 0),
                member("LI", 0, 0), member("@A", 0, 0), member("WANG", 5, 0), member("CHEN", 9, 0)));
        members.sort(TopTimePinyinComparator.INSTANCE);
        assertEquals(Arrays.asList("CHEN", "WANG", "@A", "@B", "LI", "ZHAO", "#1", "#2"), names(members));
    }

    @Test
    public void rankOrderPutsTheHigherRankFirst() {
        // Ranks 2, 7 and 5 must come out as 7, 5, 2, which is B, C, A.
        List<OrganizationUserWrapper> members = new ArrayList<>(Arrays.asList(member("A", 0, 2), member("B", 0, 7), member("C", 0, 5)));
        members.sort(RankComparator.INSTANCE);
        assertEquals(Arrays.asList("B", "C", "A"), names(members));
    }

    @Test
    public void aNameThatIsNotALetterSortsUnderHash() {
        OrganizationUser user = new OrganizationUser();
        user.name = "2号审核员";
        // A name that starts with a digit gets a key whose first character is '#'.
        assertEquals('#', new OrganizationUserWrapper(user).pinyin.charAt(0));
        user.name = " 王小丽";
        // The leading space is dropped and each Chinese character becomes upper-case pinyin with
        // no separator.
        assertEquals("WANGXIAOLI", new OrganizationUserWrapper(user).pinyin);
    }
}
