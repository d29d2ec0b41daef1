/*
 * Builds a Matrix pusher description from app and device data and posts it to the current
 * session's pushers/set endpoint, using its own OkHttpClient rather than RetrofitUtil's. addPusher
 * sends an http pusher carrying the vendor name. removePusher sends a null kind, which the Matrix
 * spec treats as deleting the pusher with that app_id and pushkey. Every outcome, including the
 * missing-session case, reaches the callback through a post.
 */
package com.syvonix.finochat.services;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.SimpleCallBack;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.rest.model.login.Credentials;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tells the chat server where to push this device's notifications: a vendor push token ("pushkey")
 * of one kind ("huawei", "oppo", "vivo", "xiaomi"), set on the server's pushers endpoint for the
 * signed-in session. Answers come back on the main thread.
 */
public class ThirdPartyPusher {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient http = new OkHttpClient();

    public void addPusher(Context context, String pushKey, String kind, SimpleCallBack<Void> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("vendor", kind);
        JsonObject pusher = pusher(context, pushKey);
        pusher.addProperty("kind", "http");
        pusher.add("data", data);
        set(pusher, callback);
    }

    /** Removes the pusher with this key; an empty key removes every pusher of this device. */
    public void removePusher(Context context, String pushKey, SimpleCallBack<Void> callback) {
        JsonObject pusher = pusher(context, pushKey);
        // A JSON null kind asks the server to delete the matching pusher rather than set one.
        pusher.add("kind", null);
        set(pusher, callback);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private JsonObject pusher(Context context, String pushKey) {
        JsonObject pusher = new JsonObject();
        // A null key is sent as "", because Gson's addProperty would otherwise write a JSON null.
        pusher.addProperty("pushkey", pushKey == null ? "" : pushKey);
        pusher.addProperty("app_id", context.getPackageName());
        pusher.addProperty("app_display_name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        pusher.addProperty("device_display_name", Build.MODEL);
        // The language is fixed and does not follow the device locale.
        pusher.addProperty("lang", "zh-CN");
        return pusher;
    }

    private void set(JsonObject pusher, SimpleCallBack<Void> callback) {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        Credentials credentials = session != null ? session.getCredentials() : null;
        if (credentials == null) {
            // Without credentials, nothing is sent and the callback gets 401.
            main().post(() -> callback.onError(401, "not signed in"));
            return;
        }
        pusher.addProperty("device_id", credentials.deviceId);
        // Trailing slashes are stripped so the path joins with a single "/"; a URI ending in
        // "host//" becomes "host", and "/_matrix/client/r0/pushers/set" follows.
        String base = session.getHomeServerConfig().getHomeServerUri().toString().replaceAll("/+$", "");
        Request request = new Request.Builder()
                .url(base + "/_matrix/client/r0/pushers/set?jwt=" + credentials.authorization)
                .post(RequestBody.create(JSON, pusher.toString()))
                .build();
        // enqueue runs the call on OkHttp's own threads, so set returns before any answer arrives.
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main().post(() -> callback.onError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // string() reads and closes the body here, off the main thread; only the code and
                // the text cross to the main thread.
                String body = response.body() != null ? response.body().string() : "";
                main().post(() -> {
                    // Only exactly 200 counts as success. Any other status, including other 2xx
                    // codes, goes to onError with the server's body as the message.
                    if (code == 200) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(code, body);
                    }
                });
            }
        });
    }
}
