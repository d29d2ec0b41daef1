/*
 * Robolectric tests cover the home screen's second pager tab, a list of function items for the
 * signed-in staff. They check the item count, what each tap starts, the badges, and the screens
 * reached from there. setUp starts the host, logs out any earlier account, signs in and builds
 * HomeActivity. It then switches the pager to the tab and waits until the list exists and has
 * children. The helpers look a row up by its title among the laid-out children only, click it and
 * take the next started intent. tapAsStaff waits for WorkFragment's private worker field to be set
 * before it taps.
 */
package com.syvonix.finocustomerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.common.MediaViewerActivity;
import com.syvonix.finochat.netdisk.SharedDiskActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.model.FunctionItemKt;
import com.syvonix.finocustomerservice.orders.OrderActivity;
import com.syvonix.finocustomerservice.poster.SharePosterActivity;
import com.syvonix.finocustomerservice.poster.SharePosterFragment;
import com.syvonix.finocustomerservice.work.WorkFragment;
import com.syvonix.finowork.notice.NoticeActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** The home's workbench tab: the catalogue for the signed-in staff, each tap through respond(). */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    private Application app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView work;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start();
        // Logging out first makes sure the sign-in below is a fresh one for this user.
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
        ((ViewPager) home.findViewById(com.alverio.um.R.id.home_pager)).setCurrentItem(1);
        // The list belongs to the tab's fragment, so the test waits for it to be created after the
        // page switch.
        Host.waitFor(() -> home.findViewById(R.id.rv_work) != null);
        work = home.findViewById(R.id.rv_work);
        Host.waitFor(() -> work.getChildCount() > 0);
    }

    private View item(String title) {
        for (int i = 0; i < work.getChildCount(); i++) {
            // Matches on the tv_function text and returns the first laid-out row with that title.
            if (title.equals(((TextView) work.getChildAt(i).findViewById(R.id.tv_function)).getText().toString())) {
                return work.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + title);
    }

    private Intent tap(String title) {
        item(title).performClick();
        // getNextStartedActivity returns null when the tap started nothing, which the licence
        // check below relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private String badge(String title) {
        TextView badge = item(title).findViewById(R.id.tv_badge);
        // A hidden badge reads as an empty string, so a cleared badge compares as empty.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** A tap that needs the staff comes after the workbench has them, as a user's does. */
    private Intent tapAsStaff(String title) throws Exception {
        // worker is private, so reflection is used to wait for it. Tapping before it is set gives
        // a different intent, as the shared-disk test shows.
        Field worker = WorkFragment.class.getDeclaredField("worker");
        worker.setAccessible(true);
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof WorkFragment) {
                // Each WorkFragment among the home's fragments must have its worker loaded before
                // the tap goes ahead.
                assertTrue(Host.waitFor(() -> {
                    try {
                        return worker.get(page) != null;
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }));
            }
        }
        return tap(title);
    }

    @Test
    public void theWorkbenchListsTheCatalogueAndItsTapsOpenWhatRespondSays() throws Exception {
        // 25 is the adapter's item count, which includes rows that are not laid out.
        assertEquals(25, work.getAdapter().getItemCount());

        Intent orders = tap("抢单");
        // The order list opens on the GRAB group, and this backend returns one order for it.
        assertEquals("GRAB", orders.getStringExtra("orderGroup"));
        OrderActivity list = Robolectric.buildActivity(OrderActivity.class, orders).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.rv_orders);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("咨询定期存款", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        Intent applet = tap("知识库");
        assertEquals(FinAppHomeActivity.class.getName(), applet.getComponent().getClassName());
        assertEquals("adviser_zone", applet.getStringExtra("appId"));
        assertEquals("/pages/knowledge/knowledge", applet.getStringExtra("path"));
        // The applet's query carries the signed-in user's id as fcid.
        assertEquals("fcid=@alice:um.local", applet.getStringExtra("query"));

        // The net disk is behind the licence, which is refused here: the tap opens nothing.
        assertNull(tap("网盘"));

        // The guide's URL is fetched over HTTP to check that it serves an HTML page.
        HttpURLConnection guide = (HttpURLConnection) new URL(tap("新手指引").getStringExtra("url")).openConnection();
        assertTrue(guide.getContentType().startsWith("text/html"));
        guide.disconnect();
    }

    @Test
    public void theBadgesCountTheOrdersAndUnreadNoticesWhichTheNoticeScreenLists() throws Exception {
        assertTrue(Host.waitFor(() -> badge("通知").equals("2")));
        // The order counts are checked once the notice badge has shown 2, since they load as well.
        assertEquals("1", badge("抢单"));
        assertEquals("1", badge("待办工单"));

        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, tap("通知")).setup().visible().get();
        RecyclerView rows = notices.findViewById(R.id.rv_notices);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2));
        assertEquals("系统升级通知", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The empty-state view stays gone when rows are present.
        assertEquals(View.GONE, notices.findViewById(R.id.tv_notice_empty).getVisibility());

        // Back on the workbench, the notices read.
        controller.pause().resume();
        assertTrue(Host.waitFor(() -> badge("通知").isEmpty()));
        assertEquals("1", badge("抢单"));
    }

    @Test
    public void theSharedDiskListsItsFilesAndAPictureOpensInTheViewer() throws Exception {
        // Tapped before the staff have loaded: the disk opens, without the sharing permission.
        FunctionItemKt.respond(home, FunctionItemKt.getSharedDiskItem(), null);
        Intent early = shadowOf(app).getNextStartedActivity();
        assertEquals(SharedDiskActivity.class.getName(), early.getComponent().getClassName());
        // The extra is read with a default of true, so false means the intent set it to false
        // explicitly.
        assertFalse(early.getBooleanExtra("sharedDiskPermission", true));

        // After the worker has loaded, the same item opens the disk through the normal tap.
        Intent open = tapAsStaff("共享网盘");
        assertEquals(SharedDiskActivity.class.getName(), open.getComponent().getClassName());
        SharedDiskActivity disk = Robolectric.buildActivity(SharedDiskActivity.class, open).setup().visible().get();
        RecyclerView files = disk.findViewById(R.id.rv_shared_disk);
        assertTrue(Host.waitFor(() -> files.getChildCount() == 2));
        assertEquals("活动现场.png", ((TextView) files.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The second text shows the file size in KB with one decimal place.
        assertEquals("200.0KB", ((TextView) files.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        files.getChildAt(0).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the file's media URL in its serializable data.
        assertTrue(((MediaViewerData) viewer.getSerializableExtra("data")).getUrl().endsWith("/statics/netdisk/img1"));
        // Not a picture: nothing to view.
        files.getChildAt(1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theExclusivePosterDrawsTheStaffsPosterWithItsQrCode() throws Exception {
        tapAsStaff("专属海报");
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The activity is built from the intent the tap started, once waitFor has seen it queued.
        SharePosterActivity screen = Robolectric.buildActivity(SharePosterActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertTrue(Host.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_share_poster) != null));
        SharePosterFragment poster = (SharePosterFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_share_poster);
        // The poster bitmap is drawn asynchronously, so the test waits for it before reading the
        // raw poster's views.
        assertTrue(Host.waitFor(() -> poster.getPosterBitmap() != null));
        assertEquals("王小丽", ((TextView) poster.getRawPoster().findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(((ImageView) poster.getRawPoster().findViewById(R.id.iv_qr_code)).getDrawable());
    }
}
