/*
 * Robolectric tests drive the extension APIs of an applet page through callApi and check what the
 * page answers. setUp starts the applet from a bare activity and builds a FinAppHomeActivity from
 * the intent that start produced, so each test talks to a fresh page. Every answer goes to one
 * shared ICallback, which records success, fail or cancel in order and keeps the JSON of the last
 * success, so tests compare the whole answer sequence as one string. Picker and permission flows
 * are driven by tapping rows of the latest dialog and by feeding results back through Robolectric
 * shadows.
 */
package com.syvonix.lib.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alverio.um.Host;
import com.syvonix.finochat.utils.AppletKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A mini-app page calling the app's extension APIs by name, in the mini-app host. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionApisTest {
    private Application app;
    private FinAppHomeActivity page;
    /**
     * JUnit builds a new test instance for each test, so the list starts empty in each and grows
     * with every answer; tests assert its toString, such as "[success, fail]", which checks both
     * the count and the order of answers.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Set only by onSuccess, so after a fail or cancel it still holds the JSON of the last
     * success.
     */
    private JSONObject result;

    private final ICallback callback = new ICallback() {
        @Override
        public void onSuccess(JSONObject json) {
            result = json;
            answers.add("success");
        }

        @Override
        public void onFail() {
            answers.add("fail");
        }

        @Override
        public void onCancel() {
            answers.add("cancel");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The page is started from this bare activity, whose shadow records the intents it starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppletKt.startApplet(from, "adviser_zone", "/pages/data/data", "fcid=@alice:um.local");
        // Robolectric does not create started activities by itself, so the intent startApplet
        // launched is taken here and used below to build the real page.
        Intent opened = shadowOf(from).getNextStartedActivity();
        // Pulls and drops the next intent started for a result from the same activity, if there is
        // one; nothing about it is checked.
        shadowOf(from).getNextStartedActivityForResult();
        // visible() attaches the window so that views get laid out, which the menu-button test
        // depends on.
        page = Robolectric.buildActivity(FinAppHomeActivity.class, opened).setup().visible().get();
    }

    /**
     * params is parsed before the API runs, so malformed JSON throws here and no answer is
     * recorded.
     */
    private void call(String api, String params) throws Exception {
        page.callApi(api, new JSONObject(params), callback);
    }

    @Test
    public void thePageGetsTheMenuButtonRectInDp() throws Exception {
        // Before layout the capsule is 0 px wide, and every expected value below would be 0.
        Host.waitFor(() -> page.getMenuButtonContainer().getWidth() > 0);
        call("getMenuButtonBoundingClientRect", "{}");
        RelativeLayout capsule = page.getMenuButtonContainer();
        // The answer is in dp, so each pixel value is divided by the density: a capsule 240 px
        // wide at density 3.0 must answer width 80, within 0.01.
        float density = page.getResources().getDisplayMetrics().density;
        int[] xy = new int[2];
        capsule.getLocationOnScreen(xy);
        assertEquals("[success]", answers.toString());
        assertEquals(capsule.getWidth() / density, result.getDouble("width"), 0.01);
        assertEquals(capsule.getHeight() / density, result.getDouble("height"), 0.01);
        assertEquals(xy[0] / density, result.getDouble("left"), 0.01);
        assertEquals((xy[0] + capsule.getWidth()) / density, result.getDouble("right"), 0.01);
        // top is not asserted; bottom is the screen y plus the height, converted in the same way.
        assertEquals((xy[1] + capsule.getHeight()) / density, result.getDouble("bottom"), 0.01);

        // An unknown API name still answers through the callback, with fail, rather than throwing.
        call("noSuchApi", "{}");
        assertEquals("[success, fail]", answers.toString());
    }

    /**
     * The action sheet's rows sit in the first child of its content view: album is row 0 when
     * album and camera are both listed, and camera is row 0 when it is listed alone.
     */
    private void chooseRow(int row) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(row).performClick();
        // The click's work can be posted to the main looper; idling runs it, so the next intent or
        // answer exists when the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chooseVideoFromTheAlbumAnswersTheCopiedVideoWithItsCover() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Five bytes, so the answer's size must be 5.
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The duration is registered as 4200 and must come back unchanged in the answer's
        // duration.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        // The frame is registered at time -1, the time getFrameAtTime() asks for when called with
        // no arguments; the answer's width and height must match this 64 by 48 bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Granted up front, so the album row goes straight to the picker; the camera test shows
        // that a missing permission brings a permission request first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        call("chooseVideo", "{\"sourceType\": [\"album\", \"camera\"]}");
        chooseRow(0);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // Answers the picker as if the user chose the clip: RESULT_OK, with the file URI as the
        // data.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The answer may arrive after receiveResult returns, so the test waits for it; assertTrue
        // fails if the wait gives up.
        assertTrue(Host.waitFor(() -> !answers.isEmpty()));

        assertEquals("[success]", answers.toString());
        // The copy is named tmp_ followed by 32 lowercase hex digits, and it keeps the .mp4
        // extension of the chosen file.
        assertTrue(result.getString("tempFilePath").matches("finfile://tmp_[0-9a-f]{32}\\.mp4"));
        assertTrue(result.getString("coverImagePath").startsWith("finfile://tmp_"));
        assertEquals(4200, result.getInt("duration"));
        assertEquals(5, result.getLong("size"));
        assertEquals(64, result.getInt("width"));
        assertEquals(48, result.getInt("height"));
        String copy = result.getString("tempFilePath").substring("finfile://".length());
        assertTrue(new File(app.getCacheDir(), "applet/adviser_zone/tmp/" + copy).exists());

        // The page previews what it got; a path leaving the temp folder is refused.
        call("previewVideo", "{\"url\": \"" + result.getString("tempFilePath") + "\"}");
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("[success, success]", answers.toString());
        // ../../ would climb out of that tmp folder, so this call answers fail.
        call("previewVideo", "{\"url\": \"finfile://../../secret.mp4\"}");
        assertEquals("[success, success, fail]", answers.toString());
    }

    @Test
    public void cancellingTheSheetOrThePickerAnswersCancelAndNoSourceTypeFails() throws Exception {
        // The first two calls both end without a pick. The album-and-camera sheet is tapped on row
        // 2 and then cancelled, and the album-only sheet is simply cancelled. Each call answers
        // cancel once.
        call("chooseVideo", "{\"sourceType\": [\"album\", \"camera\"]}");
        chooseRow(2);
        ShadowDialog.getLatestDialog().cancel();
        call("chooseVideo", "{\"sourceType\": [\"album\"]}");
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("[cancel, cancel]", answers.toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        call("chooseVideo", "{\"sourceType\": [\"album\"]}");
        chooseRow(0);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // A cancelled picker result with no data answers cancel as well, which makes the third
        // cancel.
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // An empty sourceType list makes the fourth answer, fail.
        call("chooseVideo", "{\"sourceType\": []}");
        assertEquals("[cancel, cancel, cancel, fail]", answers.toString());
    }

    @Test
    public void aRefusedCameraPermissionStartsNoRecording() throws Exception {
        // With all three permissions denied, picking the camera row asks for them instead of
        // recording.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("chooseVideo", "{\"sourceType\": [\"camera\"], \"maxDuration\": 15}");
        chooseRow(0);
        // Robolectric shows a permission request as an intent started for a result, with this
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        Fragment asking = page.getFragmentManager().findFragmentByTag("RxPermissions");
        // Camera is denied while both storage permissions are granted, and denying the camera
        // alone must be enough to start no recording.
        asking.onRequestPermissionsResult(42,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // null means nothing else was started for a result after the permission request.
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("chooseVideo", "{\"sourceType\": [\"camera\"], \"maxDuration\": 15}");
        chooseRow(0);
        Intent record = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        // The call's maxDuration is passed on as the capture intent's duration limit, 15 here.
        assertEquals(15, record.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
    }
}
