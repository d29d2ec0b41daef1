package com.syvonix.finocustomerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.orders.OrderActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home's workbench tab: the catalogue for the signed-in staff, each tap through respond(). */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    private Application app;
    private RecyclerView work;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ((ViewPager) home.findViewById(com.alverio.um.R.id.home_pager)).setCurrentItem(1);
        Host.waitFor(() -> home.findViewById(R.id.rv_work) != null);
        work = home.findViewById(R.id.rv_work);
        Host.waitFor(() -> work.getChildCount() > 0);
    }

    private Intent tap(String title) {
        for (int i = 0; i < work.getChildCount(); i++) {
            if (title.equals(((TextView) work.getChildAt(i).findViewById(R.id.tv_function)).getText().toString())) {
                work.getChildAt(i).performClick();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void theWorkbenchListsTheCatalogueAndItsTapsOpenWhatRespondSays() throws Exception {
        assertEquals(24, work.getAdapter().getItemCount());

        Intent orders = tap("抢单");
        assertEquals("GRAB", orders.getStringExtra("orderGroup"));
        OrderActivity list = Robolectric.buildActivity(OrderActivity.class, orders).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.rv_orders);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("咨询定期存款", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        Intent applet = tap("知识库");
        assertEquals(FinAppHomeActivity.class.getName(), applet.getComponent().getClassName());
        assertEquals("adviser_zone", applet.getStringExtra("appId"));
        assertEquals("/pages/knowledge/knowledge", applet.getStringExtra("path"));
        assertEquals("fcid=@alice:um.local", applet.getStringExtra("query"));

        // The net disk is behind the licence, which is refused here: the tap opens nothing.
        assertNull(tap("网盘"));
    }
}
