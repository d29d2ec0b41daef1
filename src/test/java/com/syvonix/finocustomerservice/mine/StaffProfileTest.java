/*
 * Walks from the home screen's fourth page to the staff card and through each row's screen. Every
 * activity is built from the intent the previous click recorded. The card loads its status, job
 * and WeChat values from the backend. After the status and job screens change them, pausing and
 * resuming the card is what brings the new values onto it, so those steps depend on the card
 * fetching again on resume. The certificate and QR rows are checked only for the intent they
 * start.
 */
package com.syvonix.finocustomerservice.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.alverio.um.Host;
import com.alverio.um.modules.home.HomeActivity;
import com.syvonix.finochat.components.widget.TextItemView;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.Cert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The me tab leads to the staff's card; each row opens its screen, and a change shows on return. */
@RunWith(RobolectricTestRunner.class)
public class StaffProfileTest {

    @Test
    public void theMeTabLeadsToTheCardWhoseRowsOpenTheStaffScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ((ViewPager) home.findViewById(com.alverio.um.R.id.home_pager)).setCurrentItem(3);
        // The me page's row is created only after the pager switches to index 3, so its presence
        // is awaited.
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.mine_staff_profile) != null));
        home.findViewById(R.id.mine_staff_profile).performClick();
        // The profile activity is built from the intent its row click started, so it sees the
        // extras the home screen put in.
        ActivityController<StaffProfileActivity> card = Robolectric.buildActivity(StaffProfileActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        StaffProfileActivity profile = card.get();
        TextItemView status = profile.findViewById(R.id.tiv_status);
        TextItemView job = profile.findViewById(R.id.tiv_job);
        // The job description arrives with the card from the backend; the status and WeChat rows
        // are read right after it without a wait.
        assertTrue(Host.waitFor(() -> "理财经理".equals(job.getDescription())));
        assertEquals("接单", status.getDescription());
        // An unset WeChat id reads 未设置.
        assertEquals("未设置", ((TextItemView) profile.findViewById(R.id.tiv_wechat)).getDescription());

        // Order-taking status: the screen gets the card's power and status; turning it off shows on return.
        status.performClick();
        // Both extras default to false here, so the assertion holds only if the card passed true
        // for power and for online status.
        Intent statusScreen = shadowOf(app).getNextStartedActivity();
        assertTrue(statusScreen.getBooleanExtra("EXTRA_POWER", false) && statusScreen.getBooleanExtra("EXTRA_ONLINE", false));
        EmployeeStatusActivity employee = Robolectric.buildActivity(EmployeeStatusActivity.class, statusScreen).setup().get();
        List<Object> announced = new ArrayList<>();
        // Subscribing before the click is needed, or the bus event from the status screen would be
        // missed.
        RxBus.INSTANCE.asObservable().subscribe(announced::add);
        employee.findViewById(R.id.ll_reject_order).performClick();
        // Waiting for the announcement means the change has been made before the card is resumed.
        assertTrue(Host.waitFor(() -> !announced.isEmpty()));
        // Pausing and resuming the card makes it fetch again; without this the status row would
        // keep 接单.
        card.pause().resume();
        assertTrue(Host.waitFor(() -> "暂不接单".equals(status.getDescription())));

        // The job title: edited from what the card shows, saved, shown on return.
        job.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The row opens the shared editor with the job action and the 职位 title.
        assertEquals(ProfileEditActivity.ACTION_JOB, edit.getStringExtra(ProfileEditActivity.EXTRA_ACTION));
        assertEquals("职位", edit.getStringExtra(ProfileEditActivity.EXTRA_TITLE));
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("财富顾问");
        editor.findViewById(R.id.bt_save).performClick();
        // The editor finishes only after the save returns.
        assertTrue(Host.waitFor(editor::isFinishing));
        card.pause().resume();
        assertTrue(Host.waitFor(() -> "财富顾问".equals(job.getDescription())));

        // Certificates: the picker starts from the card's chosen ones; the QR row opens my QR code.
        profile.findViewById(R.id.tiv_certs).performClick();
        // The certificate picker receives the card's chosen certificates in EXTRA_CERTS.
        ArrayList<Cert> chosen = shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra("EXTRA_CERTS");
        // The card currently has only c2 chosen for alice.
        assertEquals("[Cert(certId=c2, type=bank, name=银行从业资格)]", chosen.toString());
        profile.findViewById(R.id.tiv_qr_code).performClick();
        // The QR row is checked only for the activity it starts.
        assertEquals(MyQrCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
