/*
 * Drives TagFlowAdapter inside a TagFlowLayout under Robolectric, with the Filter activity serving
 * as the AdvancedFilterCallback that supplies the adapter's mode and held tags. Each test builds
 * the activity, attaches the adapter, feeds it tags with setTags, clicks a chip, and reads the
 * rendered chip texts back with chips. In mode 1 a clicked tag is expected to leave the shown
 * chips, post an event carrying the adapter's label on RxBus, and stay out after refresh. In mode
 * 2 the clicked tag is expected to stay out after refresh in the same way.
 */
package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterCallback;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedModeNotifyJust;
import com.syvonix.finochat.finocontacts.tags.adapter.TagFlowAdapter;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tag chips in the select (overlay) and removal modes of an advanced filter screen. */
@RunWith(RobolectricTestRunner.class)
public class TagChipsTest {

    /** A filter screen in a mode, with the tags it holds. */
    public static class Filter extends Activity implements AdvancedFilterCallback {
        /**
         * Mode 1 makes getOverlayData return held and mode 2 makes getRemovalData return it; any
         * other mode leaves both null.
         */
        int mode = 1;
        /**
         * onSelected stores true as every value, so the map works as a set of picked tags that
         * both modes share.
         */
        final Map<TagResult, Object> held = new HashMap<>();

        @Override public int getMode() { return mode; }
        @Override public Map<TagResult, ?> getOverlayData() { return mode == 1 ? held : null; }
        @Override public Map<TagResult, ?> getRemovalData() { return mode == 2 ? held : null; }
        @Override public void onSelected(TagResult tagResult) { held.put(tagResult, true); }
    }

    /**
     * Each tag gets exactly one user, which is why every chip text here ends in "(1)".
     */
    private static TagResult tag(String name, int type) {
        ArrayList<TagUser> users = new ArrayList<>();
        users.add(new TagUser("@bob:um.local", "李明"));
        return new TagResult(name, users, type);
    }

    /**
     * Collects chip texts in child order, so the assertions check both content and ordering.
     */
    private static List<String> chips(TagFlowLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(layout.getChildAt(i).<TextView>findViewById(R.id.tagText).getText().toString());
        }
        return texts;
    }

    @Test
    public void aPickedChipLeavesThePoolAndStaysOutOnRefresh() {
        Filter filter = Robolectric.buildActivity(Filter.class).setup().get();
        TagFlowLayout layout = new TagFlowLayout(filter);
        TagFlowAdapter adapter = new TagFlowAdapter(filter, "TYPE_CUST", new ArrayList<>());
        layout.setAdapter(adapter);
        adapter.setTags(Arrays.asList(tag("研发", 2), tag("客户", 1)));
        // The tags went in as type 2 then type 1 and are expected to come out with the type-1 tag
        // first, so the order does not follow the input.
        assertEquals(Arrays.asList("客户(1)", "研发(1)"), chips(layout));
        assertEquals(View.VISIBLE, layout.getChildAt(0).findViewById(R.id.tagIcon).getVisibility());

        List<Object> events = new ArrayList<>();
        // The subscription is made before the click so that the event the click posts lands in
        // events.
        RxBus.asObservable().subscribe(events::add);
        // Clicking the first chip, the type-1 tag, is expected to drop it from the layout and post
        // an AdvancedModeNotifyJust with the label given to the constructor.
        layout.getChildAt(0).performClick();
        assertEquals(Arrays.asList("研发(1)"), chips(layout));
        assertEquals("TYPE_CUST", ((AdvancedModeNotifyJust) events.get(0)).getLabel());

        // A refresh re-renders from the tag list, and the held tag must still be left out.
        adapter.refresh();
        assertEquals(Arrays.asList("研发(1)"), chips(layout));
        // Tags of an earlier setTags don't come back.
        adapter.setTags(Arrays.asList(tag("同事", 1)));
        adapter.refresh();
        // Only the new tag shows, so the earlier list is fully replaced rather than merged.
        assertEquals(Arrays.asList("同事(1)"), chips(layout));
    }

    @Test
    public void inRemovalModeTheRemovedTagsStayOut() {
        Filter filter = Robolectric.buildActivity(Filter.class).setup().get();
        // Mode 2 routes the held tags through getRemovalData instead of getOverlayData.
        filter.mode = 2;
        TagFlowLayout layout = new TagFlowLayout(filter);
        TagFlowAdapter adapter = new TagFlowAdapter(filter, null, new ArrayList<>());
        layout.setAdapter(adapter);
        adapter.setTags(Arrays.asList(tag("研发", 2), tag("客户", 1)));
        // Index 1 is the type-2 tag, given the ordering seen in the first test.
        layout.getChildAt(1).performClick();
        adapter.refresh();
        assertEquals(Arrays.asList("客户(1)"), chips(layout));
    }
}
