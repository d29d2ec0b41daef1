/*
 * Feeds each poster template type to PosterRenderer with data pointing at images the backend
 * serves. Every callback is recorded as a string so the results can be compared in call order.
 * Card-style templates are expected at a fixed width of 210 dp and poster-style ones at screen
 * width. An unreachable avatar or payload image must end in an error instead of a bitmap.
 */
package com.syvonix.finocustomerservice.poster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alverio.um.Host;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.SimpleCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Each template type rendered to a bitmap from images the backend serves; a required image missing is an error. */
@RunWith(RobolectricTestRunner.class)
public class PosterRendererTest {
    /**
     * One entry per finished render, in the order the calls were made.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Wraps the data text in a template object by string joining, so data must already be valid
     * JSON.
     */
    private void render(Activity activity, String template, String data) throws Exception {
        int before = results.size();
        PosterRenderer.renderTemplate(activity, new JSONObject("{\"template\": \"" + template + "\", \"data\": " + data + "}"), new SimpleCallBack<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The height is reduced to whether it is positive, so only the width is compared
                // exactly.
                results.add(bitmap.getWidth() + "x" + (bitmap.getHeight() > 0));
            }

            @Override
            public void onError(int code, String message) {
                results.add(code + " " + message);
            }
        });
        // Waiting for this render's entry keeps renders one at a time, so the results match the
        // call order.
        Host.waitFor(() -> results.size() > before);
    }

    @Test
    public void everyTemplateTypeRendersAndAMissingAvatarOrImageIsAnError() throws Exception {
        BackendServer backend = Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String images = backend.url() + "/statics/poster/";
        String avatar = "\"avatar\": \"" + images + "avatar.png\"";
        // The QR image is requested from the API host's WeChat share endpoint with a scene id.
        String qr = "\"qrCode\": \"" + RetrofitUtil.apiHost() + "wechat-service/wxa/qrcode/share?senseId=s1\"";
        // 210 dp in pixels, rounded: at density 2.0 this is 420.
        int card = Math.round(210 * activity.getResources().getDisplayMetrics().density);
        int screen = activity.getResources().getDisplayMetrics().widthPixels;

        render(activity, "PERSON_CARD", "{\"templateType\": \"classic\", \"name\": \"王小丽\", \"phone\": \"13800000001\", " + avatar + "}");
        render(activity, "PERSON_CARD", "{\"templateType\": \"business\", \"name\": \"王小丽\", " + avatar + "}");
        render(activity, "PERSON_CARD_POSTER", "{\"templateType\": \"classic\", \"name\": \"王小丽\", \"certificates\": [\"银行从业资格\"], \"introduction\": \"\", " + avatar + ", " + qr + "}");
        render(activity, "TEXT_TWEET", "{\"name\": \"王小丽\", \"text\": \"今日观点\", \"time\": \"10:00\", " + avatar + "}");
        render(activity, "RICH_TWEET", "{\"name\": \"王小丽\", \"text\": \"视频\", \"isVideo\": true, \"imageUrl\": \"" + images + "cover.png\", " + avatar + "}");
        render(activity, "TWEET_POSTER", "{\"name\": \"王小丽\", \"roleName\": \"\", \"department\": \"\", \"text\": \"长图\", \"tips\": \"\", \"appletName\": \"\", "
                + "\"payload\": {\"imageUrl\": \"" + images + "long.png\", \"type\": \"image\"}, " + avatar + ", " + qr + "}");
        // Both PERSON_CARD renders, TEXT_TWEET and RICH_TWEET come out card-wide;
        // PERSON_CARD_POSTER and TWEET_POSTER come out screen-wide.
        assertEquals(List.of(card + "xtrue", card + "xtrue", screen + "xtrue", card + "xtrue", card + "xtrue", screen + "xtrue"), results);

        // Cleared so the error checks compare only their own entries.
        results.clear();
        // The avatar URL yields no image, which ends in code 400 naming avatar.
        render(activity, "TEXT_TWEET", "{\"name\": \"王小丽\", \"avatar\": \"" + backend.url() + "/missing.png\"}");
        // Here only the payload image is missing, and the error names imageUrl.
        render(activity, "TWEET_POSTER", "{\"name\": \"王小丽\", \"text\": \"\", \"payload\": {\"imageUrl\": \"" + backend.url() + "/missing.png\"}, " + avatar + ", " + qr + "}");
        assertEquals(List.of("400 load avatar failed", "400 load imageUrl failed"), results);
    }
}
