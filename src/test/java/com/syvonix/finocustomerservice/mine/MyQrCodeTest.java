/*
 * Checks the staff's QR-code screen against a backend started in-process. After sign-in, the
 * screen fetches the card behind a loading dialog and fills in the name and role. On share, it
 * offers a choice dialog whose second entry sends a screen-wide image to WeChat moments and posts
 * a share record. Both tests log out and sign in again so each starts from alice's session. The
 * second test empties the applet share parameters first and still expects the name to load.
 */
package com.syvonix.finocustomerservice.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.um.Host;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finowechatshare.ShareApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.BackendServer;

/** My QR code: the staff's card from the order API, rendered as a poster with its QR code and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQrCodeTest {

    /** Whether the image has a solid black square of the side: a QR code's cells do, a line of text doesn't. */
    private static boolean hasBlackSquare(Bitmap image, int side) {
        // Scans for a side-by-side all-black block: the first pass measures black runs along each
        // row, and the second stacks rows in which those runs are long enough.
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] run = new int[w * h];
        // Walking backwards lets run[i] reuse run[i + 1], so each entry counts the consecutive
        // black pixels from i rightwards within its row; the column check stops a run from
        // wrapping into the next row.
        for (int i = w * h - 1; i >= 0; i--) {
            run[i] = pixels[i] != Color.BLACK ? 0 : 1 + (i % w + 1 < w ? run[i + 1] : 0);
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0, rows = 0; y < h; y++) {
                // rows counts consecutive rows whose run from column x reaches side; with side 6,
                // six such rows in a row mean a 6×6 black block starting at x, and any short run
                // resets the count to zero.
                rows = run[y * w + x] >= side ? rows + 1 : 0;
                if (rows >= side) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theScreenRendersThePosterAndSharesItToTheMoments() throws Exception {
        // The returned backend holds the share records counted later in this test.
        BackendServer backend = Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");

        MyQrCodeActivity screen = Robolectric.buildActivity(MyQrCodeActivity.class).setup().visible().get();
        // The latest dialog right after setup is the loading one shown while the card is fetched.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> !loading.isShowing()));
        assertEquals("王小丽", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("理财经理", ((TextView) screen.findViewById(R.id.tv_role)).getText().toString());

        // The share count before the click, so the new record is found at this index.
        int records = backend.shares.size();
        screen.findViewById(R.id.bt_share).performClick();
        // Waits for the share-choice dialog to replace the loading one; the wait's result is not
        // checked.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != loading);
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 is the moments entry, logged as scene=1 and recorded as MOMENTS.
        choices.getChildAt(1).performClick();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("WechatShare");
        assertEquals(1, shared.size());
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertTrue(shared.get(0).msg, shared.get(0).msg.matches("image " + width + "x\\d+ scene=1"));
        // A black block six pixels a side in the shared image is the sign that the QR code was
        // drawn.
        assertTrue(hasBlackSquare(ShareApiImpl.lastImage, 6));
        // The record reaches the backend asynchronously, hence the wait.
        assertTrue(Host.waitFor(() -> backend.shares.size() == records + 1));
        assertEquals("MOMENTS", backend.shares.get(records).get("channel").getAsString());
    }

    @Test
    public void withoutAnAppletShareConfigTheCardStillLoads() throws Exception {
        Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        // Emptying the applet share parameters must not stop the card from loading.
        ServiceFactory.getInstance().getOptions().getSwan().shareAppletParams.clear();

        MyQrCodeActivity screen = Robolectric.buildActivity(MyQrCodeActivity.class).setup().visible().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> !loading.isShowing()));
        assertEquals("王小丽", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }
}
