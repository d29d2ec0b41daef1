/*
 * Follows the marketing poster from the workbench through the template list and the product picker
 * to the share screen. It then shares the poster and leaves a second copy of the screen early.
 * Each screen is built from the intent the previous one started; the picker's result is handed
 * back to the template screen by hand, which then starts the share screen. The share screen
 * renders the poster in a fragment from the template, the chosen loan and the staff's card. The
 * checks read its text views, its bitmap, the share log and the backend's share records.
 */
package com.syvonix.finocustomerservice.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.bumptech.glide.Glide;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.BackendServer;

/** The workbench's marketing poster: a template, a product, and the staff's share poster drawn from them. */
@RunWith(RobolectricTestRunner.class)
public class SharePosterTest {

    private static String text(View poster, int id) {
        return ((TextView) poster.findViewById(id)).getText().toString();
    }

    @Test
    public void aTemplateAndAProductMakeThePosterWithTheProductsFigures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ((ViewPager) home.findViewById(com.alverio.um.R.id.home_pager)).setCurrentItem(2);
        // The workbench list exists only after the pager moves to index 2.
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.rv_work) != null));
        RecyclerView work = home.findViewById(R.id.rv_work);
        assertTrue(Host.waitFor(() -> work.getChildCount() > 0));
        // The poster entry's index is looked up in the workbench item list, so the test follows
        // any reordering of that list.
        int at = com.syvonix.finocustomerservice.work.WorkFragmentKt.getWorkbenchItems().indexOf(com.syvonix.finocustomerservice.model.FunctionItemKt.getPosterItem());
        work.scrollToPosition(at);
        // A view holder exists only once the scroll is laid out, hence the wait.
        assertTrue(Host.waitFor(() -> work.findViewHolderForAdapterPosition(at) != null));
        View item = work.findViewHolderForAdapterPosition(at).itemView;
        assertEquals("营销海报", text(item, R.id.tv_function));
        item.performClick();
        Intent posters = shadowOf(app).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), posters.getComponent().getClassName());

        PosterActivity templates = Robolectric.buildActivity(PosterActivity.class, posters).setup().visible().get();
        ListView list = templates.findViewById(R.id.lv_poster_templates);
        // One template is expected, and the adapter must be set before the child count means
        // anything.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1));
        // Tapping a template starts the product picker for a result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent pick = shadowOf(templates).getNextStartedActivityForResult().intent;
        ProductPickerActivity picker = Robolectric.buildActivity(ProductPickerActivity.class, pick).setup().visible().get();
        RecyclerView products = picker.findViewById(R.id.rv_products);
        assertTrue(Host.waitFor(() -> products.findViewHolderForAdapterPosition(1) != null));
        // Row 1 is the 快易贷 loan.
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Activities built separately are not linked, so the picker's result is delivered to the
        // template screen here.
        shadowOf(templates).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // On that result, the template screen starts the share screen with the template and the
        // product.
        Intent share = shadowOf(app).getNextStartedActivity();
        SharePosterActivity screen = Robolectric.buildActivity(SharePosterActivity.class, share).setup().visible().get();
        SharePosterFragment fragment = (SharePosterFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_share_poster);
        // The bitmap appears only after the poster's images have loaded and it has been drawn.
        assertTrue(Host.waitFor(() -> fragment.getPosterBitmap() != null));
        // The raw poster view keeps the text the bitmap was drawn from.
        View poster = fragment.getRawPoster();
        assertEquals("快易贷", text(poster, R.id.tv_product_name));
        assertEquals("4.35%", text(poster, R.id.tv_product_income));
        assertEquals("30天以上", text(poster, R.id.tv_term));
        // A loan without a highest amount reads "--", as in the product list.
        assertEquals("--", text(poster, R.id.tv_amount));
        assertEquals("王小丽", text(poster, R.id.tv_name));
        // The referral code shown is alice's phone number.
        assertEquals("13800000001", text(poster, R.id.tv_referral_code));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_raw)).getDrawable());

        // Shared to the moments, with its record kept.
        int records = backend.shares.size();
        screen.findViewById(R.id.bt_share).performClick();
        // The result of this wait is not checked; the next line needs the dialog to be showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 shares to the moments, logged as scene=1.
        choices.getChildAt(1).performClick();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("WechatShare");
        assertEquals(1, shared.size());
        assertTrue(shared.get(0).msg, shared.get(0).msg.endsWith(" scene=1"));
        assertTrue(Host.waitFor(() -> backend.shares.size() == records + 1));
        // The record names the kind of share and its channel.
        assertEquals("POSTER", backend.shares.get(records).get("type").getAsString());
        assertEquals("MOMENTS", backend.shares.get(records).get("channel").getAsString());

        // Left before its pictures arrive: the loading goes with the screen, and nothing is drawn for it after.
        Glide.get(app).clearMemory();
        // Clearing Glide's memory cache above forces this copy to load its pictures again; it is
        // resumed without being made visible.
        ActivityController<SharePosterActivity> left = Robolectric.buildActivity(SharePosterActivity.class, share).create().start().resume();
        // The loading dialog shown while those pictures load.
        Dialog loading = ShadowDialog.getLatestDialog();
        SharePosterFragment gone = (SharePosterFragment) left.get().getSupportFragmentManager().findFragmentById(R.id.fl_share_poster);
        // The screen is torn down before the pictures arrive.
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // waitFor is expected to time out: no bitmap may be drawn for the destroyed screen's
        // fragment.
        assertFalse(Host.waitFor(() -> gone.getPosterBitmap() != null));
    }
}
