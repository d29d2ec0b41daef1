package com.alverio.um;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alverio.um.modules.launch.LaunchActivity;
import com.alverio.um.modules.server.ServerSettings;
import com.syvonix.finochat.modules.auth.AuthActivity;
import com.syvonix.finochat.sdkcommon.R;

import org.matrix.androidsdk.homeserver.HomeServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part, which a device and its user would do: start the server stand-in and point the
 * app's server setting at it, hand ARouter its route tables, type into the sign-in web page.
 */
public final class Host {
    private static final String ROUTES = "com.alibaba.android.arouter.routes";

    private Host() {}

    /**
     * Starts the server stand-ins afresh from the seed, makes the backend the app's server and
     * loads the route tables.
     */
    public static BackendServer start() throws Exception {
        // Work a test before left on RxJava's pools (debounced reloads, requests) ends here, so that
        // it cannot reach this test's screens.
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        HomeServer.reset();
        BackendServer backend = BackendServer.start();
        ServerSettings.choose(RuntimeEnvironment.getApplication(), backend.url());
        loadRouteTables();
        return backend;
    }

    /**
     * On a device ARouter's build plugin registers the generated tables found in the app's dex.
     * Under Robolectric there is no dex, so the tables compiled into target/classes are handed to
     * the library's own LogisticsCenter.register, then the router finishes its start.
     */
    static void loadRouteTables() throws Exception {
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        File[] tables = new File("target/classes/" + ROUTES.replace('.', '/')).listFiles();
        if (tables != null) {
            for (File table : tables) {
                String name = table.getName();
                if (name.endsWith(".class") && !name.contains("$$Group$$")) {
                    register.invoke(null, ROUTES + "." + name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The colour at the middle of the picture an image view shows (0 for none); needs native graphics. */
    public static int centre(android.widget.ImageView view) {
        android.graphics.drawable.Drawable picture = view.getDrawable();
        if (picture == null) {
            return 0;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(21, 21, android.graphics.Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, 21, 21);
        picture.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /** Signs in as the user does: from the launcher, on the sign-in page; the home is next. */
    public static void signIn(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, page).setup().get();
        signIn(auth, auth.findViewById(R.id.webView), user, password);
        if (!waitFor(() -> shadowOf(app).peekNextStartedActivity() != null)) {
            throw new AssertionError("not signed in");
        }
        shadowOf(app).getNextStartedActivity();
    }

    /**
     * Does what the user and the WebView do on the sign-in page the activity loaded: posts the
     * credentials to the page's form and hands the page the address the server redirects to.
     */
    public static String signIn(Activity activity, WebView webView, String user, String password) throws Exception {
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        HttpURLConnection form = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        String body = "username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
                + "&redirect_uri=" + URLEncoder.encode(page.getQueryParameter("redirect_uri"), StandardCharsets.UTF_8)
                + "&state=" + page.getQueryParameter("state");
        try (OutputStream out = form.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String redirect = form.getHeaderField("Location");
        form.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return redirect;
    }
}
