/*
 * Opens the server picker with the backend as the current server, and checks that the list holds
 * one built-in entry and one offered by that server. Tapping the offered entry must store its
 * address, point ServiceFactory's options at it, finish the screen and start LaunchActivity.
 */
package com.syvonix.finochatapp.modules.server.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.alverio.um.Host;
import com.alverio.um.R;
import com.alverio.um.modules.launch.LaunchActivity;
import com.alverio.um.modules.server.ServerSettings;
import com.syvonix.finochat.services.ServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The built-in servers and the ones the current server offers; a tap moves the app there. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectingActivityTest {

    @Test
    public void listsBothKindsAndTheChosenOneBecomesTheAppsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String backend = Host.start().url();
        // Chooses the first built-in address, then applies the backend URL, so the list is fetched
        // from the backend started above.
        ServerSettings.choose(app, ServerSettings.defaults(app).get(0).getServerAddress());
        ServerSettings.apply(backend);
        ServerSelectingActivity screen = Robolectric.buildActivity(ServerSelectingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.server_list);
        // The entries load asynchronously; the wait ends once exactly two are present, the
        // built-in one first.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("本机\nhttp://127.0.0.1:8480", list.getAdapter().getItem(0));
        assertEquals("测试环境\n" + backend, list.getAdapter().getItem(1));

        // Position 1 is the entry offered by the backend.
        shadowOf(list).performItemClick(1);
        assertEquals(backend, ServerSettings.address(app));
        assertEquals(backend, ServiceFactory.getInstance().getOptions().getApiURL());
        assertTrue(screen.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
