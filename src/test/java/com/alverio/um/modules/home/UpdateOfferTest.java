/*
 * Checks the update offer on the home screen. After sign-in, building HomeActivity leads to a
 * dialog whose message is the release note the backend serves. The backend's request log must show
 * the update call. The positive button must then start a VIEW intent for the release's download
 * URL on that backend.
 */
package com.alverio.um.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alverio.um.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The home asks the update server through Updater and offers the newer release it reports. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

    @Test
    public void theHomeOffersTheServersNewerReleaseAndOpensItsDownload() throws Exception {
        BackendServer backend = Host.start();
        Host.signIn("alice", "alice123");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The update check completes asynchronously, so the test polls until a dialog exists.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The backend records each request as "METHOD path", which lets the test look for the
        // exact update call.
        assertTrue(backend.requests.contains("GET /api/v1/app/update"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the started activity is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is the backend's base URL plus the apk path, so the link is resolved
        // against the server that answered.
        assertEquals(backend.url() + "/download/um-1.0.5.apk", download.getDataString());
    }
}
