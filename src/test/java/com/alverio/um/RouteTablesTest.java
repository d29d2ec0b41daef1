package com.alverio.um;

import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.services.IPushManager;
import com.syvonix.finopushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router finds a module's service through the given provider, root and group tables. */
@RunWith(RobolectricTestRunner.class)
public class RouteTablesTest {

    @Test
    public void theRouterFindsThePushManagerByItsInterface() throws Exception {
        Host.start();
        assertTrue(ARouter.getInstance().navigation(IPushManager.class) instanceof PushManager);
    }
}
