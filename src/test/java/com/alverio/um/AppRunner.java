/*
 * Drives a screen-by-screen walk: each pass turns the last started intent into a live activity,
 * drains the main looper, and hands its window to the printing and drawing helpers.
 * shadowOf(app).getNextStartedActivity() supplies the next intent, and the walk stops at a null
 * intent, an intent without a component, or after nine screens.
 */
package com.alverio.um;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvonix.finochat.modules.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host. Starts the backend stand-in on this machine and points the
 * app at it, then starts the app from its launcher and follows each screen it leads to, printing
 * the texts each one shows and writing a PNG of it under target/screens/. On the sign-in page it
 * signs in as -Duser (default alice) with -Dpassword (default alice123).
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== backend stand-in at " + Host.start().url());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // screen < 10 caps the walk at nine screens even if activities keep starting one another.
        for (int screen = 1; intent != null && intent.getComponent() != null && screen < 10; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through its start-up lifecycle so its views are laid out
            // before they are read.
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            // Work posted during start-up runs now, so texts and any next activity are in place
            // before they are read.
            ShadowLooper.idleMainLooper();
            System.out.println("== screen " + screen + ": " + type.getSimpleName());
            // An activity that finished during start-up, such as one that only forwards, is
            // neither printed nor drawn.
            if (!activity.isFinishing()) {
                View root = activity.getWindow().getDecorView();
                printTexts(root);
                writePng(root, new File("target/screens/" + screen + "-" + type.getSimpleName() + ".png"));
            }
            if (activity instanceof AuthActivity) {
                WebView web = activity.findViewById(com.syvonix.finochat.sdkcommon.R.id.webView);
                String user = System.getProperty("user", "alice");
                System.out.println("  (web page " + shadowOf(web).getLastLoadedUrl() + ")");
                System.out.println("  signing in as " + user);
                Host.signIn(activity, web, user, System.getProperty("password", "alice123"));
                // Sign-in ends either in a new activity or in a toast; waitFor's result is not
                // checked, so a timeout still moves the walk on.
                Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            // Takes the next started intent off the queue; null ends the walk.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) {
        try {
            // A view of zero width or height makes createBitmap throw; that and any write error
            // are caught and printed, so the walk goes on.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file + ")");
        } catch (Throwable t) {
            System.out.println("  (no picture: " + t + ")");
        }
    }
}
