/*
 * Robolectric tests cover the home tab's discover feed: how each row is laid out for its content
 * kind, and what its taps start or post. The feed is served by the BackendServer that Host.start
 * returns, and the tests read its base URL and the requests it recorded. setUp opens the second
 * home tab and waits until exactly seven rows are attached, so every position has a bound holder.
 * The helpers read one row's view by adapter position, then its text or its visibility.
 */
package com.syvonix.finocustomerservice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.R;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** The discover feed under the workbench shortcuts: each row as ForwardItemBinder lays it out, and its taps. */
@RunWith(RobolectricTestRunner.class)
public class ForwardFeedTest {
    private Application app;
    private BackendServer backend;
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ((ViewPager) home.findViewById(com.alverio.um.R.id.home_pager)).setCurrentItem(1);
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.rv_forward) != null));
        feed = home.findViewById(R.id.rv_forward);
        // Seven attached rows are needed, because row() assumes every position has a bound holder
        // on screen.
        assertTrue(Host.waitFor(() -> feed.getChildCount() == 7));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, and that
        // would throw here.
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int shown(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    @Test
    public void eachRowShowsItsTextsAndLaysOutItsAttachment() throws Exception {
        // rich text: title, text, count, the audit time (2023-11-14/15) over updateAt, a cover at 400/600 of the row's width
        assertEquals("理财早报", text(0, R.id.tv_title));
        assertEquals("今日市场综述", text(0, R.id.tv_content));
        assertEquals("已转发3次", text(0, R.id.tv_share));
        // The time text is passed as the failure message, so a mismatch shows what was rendered.
        assertTrue(text(0, R.id.tv_time), text(0, R.id.tv_time).startsWith("2023-11-1"));
        View cover = row(0).findViewById(R.id.iv_feed);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The cover's height is 400/600 of its width, so a 600-pixel width gives 400. The delta of
        // 2 absorbs integer rounding.
        assertEquals(cover.getWidth() * 2 / 3, cover.getHeight(), 2);
        assertEquals(View.VISIBLE, shown(0, R.id.tv_full));
        assertEquals(View.GONE, shown(0, R.id.iv_play));

        // a link without a cover: the compact card; no text, no forwards yet, updateAt (2023-07-22)
        assertEquals(View.GONE, shown(1, R.id.tv_content));
        assertEquals(View.GONE, shown(1, R.id.tv_share));
        assertTrue(text(1, R.id.tv_time).startsWith("2023-07-2"));
        assertEquals(View.VISIBLE, shown(1, R.id.rl_link));
        assertEquals("新闻标题", text(1, R.id.tv_link_title));
        assertEquals("新闻摘要", text(1, R.id.tv_link_content));
        assertEquals(View.GONE, shown(1, R.id.iv_feed));
        assertEquals(View.GONE, shown(1, R.id.tv_full));

        // one image fills the cover; three make the grid
        assertEquals(View.GONE, shown(2, R.id.tv_title));
        assertEquals(View.VISIBLE, shown(2, R.id.iv_feed));
        assertEquals(View.GONE, shown(2, R.id.rv_image));
        RecyclerView grid = row(3).findViewById(R.id.rv_image);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, shown(3, R.id.iv_feed));
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 3));
        // bound again, as a recycled row is: the grid keeps its one spacing
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) feed.getAdapter();
        // Rebinding the same holder simulates recycling. The decoration count staying at 1 shows
        // that binding does not add a spacing each time.
        rows.bindViewHolder(feed.findViewHolderForAdapterPosition(3), 3);
        assertEquals(1, grid.getItemDecorationCount());

        // video: cover and play mark, 全文 as its text fills the four lines; industry: cover
        assertEquals(View.VISIBLE, shown(4, R.id.iv_play));
        assertEquals(View.VISIBLE, shown(4, R.id.tv_full));
        assertEquals(View.VISIBLE, shown(4, R.id.iv_feed));
        assertEquals("已转发8次", text(5, R.id.tv_share));
        assertEquals(View.VISIBLE, shown(5, R.id.iv_feed));
        assertEquals(View.GONE, shown(5, R.id.iv_play));
        // a link with a cover shows it as rich text does
        assertEquals(View.VISIBLE, shown(6, R.id.iv_feed));
        assertEquals(View.GONE, shown(6, R.id.rl_link));
    }

    @Test
    public void fullTextOpensTheLinkOrTheAppletImagesOpenTheViewerAndForwardCounts() throws Exception {
        row(6).findViewById(R.id.tv_full).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link row's 全文 opens the web view on the row's own URL.
        assertEquals("https://example.org/report", web.getStringExtra("url"));

        row(0).findViewById(R.id.tv_full).performClick();
        Intent applet = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppHomeActivity.class.getName(), applet.getComponent().getClassName());
        assertEquals("/pages/forward/forward-detail", applet.getStringExtra("path"));
        // A rich-text row opens the applet's detail page instead, with the user, the feed id and
        // the source in the query.
        assertEquals("fcid=@alice:um.local&id=f1&from=FORWARD_LIST&version=1", applet.getStringExtra("query"));

        row(2).findViewById(R.id.iv_feed).performClick();
        @SuppressWarnings("unchecked")
        List<MediaViewerData> image = (List<MediaViewerData>) shadowOf(app).getNextStartedActivity().getSerializableExtra("data");
        // The viewer data's type is 1 for the image row and 2 for the video row.
        assertEquals(1, image.get(0).getType());
        // The image URL is built on the backend's base URL.
        assertEquals(backend.url() + "/statics/netdisk/img1", image.get(0).getUrl());
        row(4).findViewById(R.id.iv_feed).performClick();
        @SuppressWarnings("unchecked")
        List<MediaViewerData> video = (List<MediaViewerData>) shadowOf(app).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(2, video.get(0).getType());

        // 转发 on a row nobody forwarded yet: the backend counts it and the label appears
        row(1).findViewById(R.id.tv_attract).performClick();
        // The label appears only after the backend answers, so the test waits for it to become
        // visible.
        assertTrue(Host.waitFor(() -> shown(1, R.id.tv_share) == View.VISIBLE));
        assertEquals("已转发1次", text(1, R.id.tv_share));
        // The backend's recorded requests show that the forward was posted for this row's id.
        assertTrue(backend.requests.contains("POST /api/v1/order/forwards/f2/refer"));
    }
}
