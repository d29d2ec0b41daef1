package com.syvonix.finocustomerservice.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.um.Host;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** My QR code: the staff's card from the order API, rendered as a poster and shared. */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeTest {

    @Test
    public void theScreenRendersThePosterAndSharesItToTheMoments() throws Exception {
        Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");

        MyQrCodeActivity screen = Robolectric.buildActivity(MyQrCodeActivity.class).setup().visible().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> !loading.isShowing()));
        assertEquals("王小丽", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("理财经理", ((TextView) screen.findViewById(R.id.tv_role)).getText().toString());

        screen.findViewById(R.id.bt_share).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != loading);
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        choices.getChildAt(1).performClick();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("WechatShare");
        assertEquals(1, shared.size());
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertTrue(shared.get(0).msg, shared.get(0).msg.matches("image " + width + "x\\d+ scene=1"));
    }
}
