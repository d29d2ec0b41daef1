/*
 * Drives each staff screen directly, building it from the intent its start helper or a hand-made
 * intent gives. Each outcome is checked twice: once in the screen's result or bus event, and once
 * in alice's record, which me() fetches straight from the order API. Before every test, the host
 * is started and alice is signed in again.
 */
package com.syvonix.finocustomerservice.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.Cert;
import com.syvonix.finocustomerservice.model.OnlineEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

/** The staff's own screens against the backend's order API. */
@RunWith(RobolectricTestRunner.class)
public class StaffScreensTest {
    /**
     * Set by setUp for each test and read by me() for the backend's address.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
    }

    /** Alice's record as the order API keeps it. */
    private JsonObject me() throws Exception {
        // The current session's JWT goes in the query string to authorize the request.
        String jwt = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().authorization;
        // Reads the record from the API rather than from the app, so assertions see what was
        // persisted.
        URL url = new URL(backend.url() + "/api/v1/order/staff/alice?jwt=" + jwt);
        // UTF-8 is needed for the Chinese fields; try-with-resources closes the stream even when
        // parsing fails.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void turningOrderTakingOffIsRecordedAndAnnounced() throws Exception {
        List<Object> events = new ArrayList<>();
        RxBus.INSTANCE.asObservable().subscribe(events::add);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are power, then online status, both true here, so both the accept and the
        // reject choices are offered.
        EmployeeStatusActivity.Companion.start(from, true, true);
        // The started intent is taken from the launching activity's shadow so the screen is built
        // with its extras.
        Intent start = shadowOf(from).getNextStartedActivity();
        EmployeeStatusActivity screen = Robolectric.buildActivity(EmployeeStatusActivity.class, start).setup().get();
        assertEquals("可接单", ((TextView) screen.findViewById(R.id.tv_permission)).getText().toString());

        screen.findViewById(R.id.ll_reject_order).performClick();
        assertTrue(Host.waitFor(() -> !events.isEmpty()));
        // The first event posted is an OnlineEvent carrying false, compared by equality.
        assertEquals(new OnlineEvent(false), events.get(0));
        // The backend record already reads offline when the event is seen.
        assertFalse(me().get("online").getAsBoolean());
        TextView reject = screen.findViewById(R.id.tv_reject_order);
        // Index 2 of the relative compound drawables is the end one; it being set marks the reject
        // row as the current choice.
        assertTrue(reject.getCompoundDrawablesRelative()[2] != null);

        // Without the power to take orders the choice is hidden.
        EmployeeStatusActivity.Companion.start(from, false, true);
        screen = Robolectric.buildActivity(EmployeeStatusActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("不可接单", ((TextView) screen.findViewById(R.id.tv_permission)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_accept_order).getVisibility());
    }

    /**
     * Builds the shared editor with the title fixed at 职位 and the given action and starting
     * content; setup runs it through create, start and resume.
     */
    private ProfileEditActivity edit(String action, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)
                .putExtra(ProfileEditActivity.EXTRA_TITLE, "职位")
                .putExtra(ProfileEditActivity.EXTRA_ACTION, action)
                .putExtra(ProfileEditActivity.EXTRA_CONTENT, content);
        return Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
    }

    @Test
    public void theJobTitleIsSavedWithinItsLengthAndAMalformedPhoneCannotBeSaved() throws Exception {
        ProfileEditActivity job = edit(ProfileEditActivity.ACTION_JOB, "理财经理");
        EditText field = job.findViewById(R.id.et_content);
        assertEquals("理财经理", field.getText().toString());
        field.setText("  高级理财经理兼任财富顾问  ");
        // The field keeps at most ten characters: the 16-character input (two spaces, twelve
        // characters, two spaces) is cut to its first ten.
        assertEquals(10, field.getText().length());
        field.setText(" 高级理财经理 ");
        // Saving trims the surrounding spaces, so " 高级理财经理 " is returned and stored as 高级理财经理.
        job.findViewById(R.id.bt_save).performClick();
        assertTrue(Host.waitFor(job::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(job).getResultCode());
        assertEquals("高级理财经理", shadowOf(job).getResultIntent().getStringExtra(ProfileEditActivity.EXTRA_CONTENT));
        assertEquals("高级理财经理", me().get("position").getAsString());

        // The 未设置 placeholder is not copied into the phone field, which starts empty.
        ProfileEditActivity phone = edit(ProfileEditActivity.ACTION_PHONE, "未设置");
        EditText number = phone.findViewById(R.id.et_content);
        Button save = phone.findViewById(R.id.bt_save);
        assertEquals("", number.getText().toString());
        // Each pair is an input and its expected save state: seven digits and an 11-digit number
        // starting with 2 are refused, 13800000009 is accepted, and an empty field can be saved
        // too.
        for (String[] c : new String[][]{{"1380000", "false"}, {"23800000001", "false"}, {"13800000009", "true"}, {"", "true"}}) {
            number.setText(c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), save.isEnabled());
        }
        // A twelfth digit is dropped, so the field keeps eleven.
        number.setText("138000000091");
        assertEquals("13800000009", number.getText().toString());
    }

    @Test
    public void certificatesAreGroupedByTypeUnderHeadersAndTheChoiceIsSaved() throws Exception {
        // c2 is passed as already chosen, so its box starts checked.
        ArrayList<Cert> chosen = new ArrayList<>();
        chosen.add(new Cert("c2", "bank", "银行从业资格"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertActivity.class).putExtra("EXTRA_CERTS", chosen);
        ActivityController<CertActivity> controller = Robolectric.buildActivity(CertActivity.class, intent).setup().visible();
        CertActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.rv_cert);
        // Four rows are expected from the backend's certificate list.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 4));

        // The first decoration is the sticky header one, which supplies each position's header and
        // offsets.
        StickyHeaderDecoration headers = (StickyHeaderDecoration) list.getItemDecorationAt(0);
        String[] names = new String[4];
        String[] groups = new String[4];
        boolean[] startsGroup = new boolean[4];
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            names[i] = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            // The header for position i carries its group's title.
            groups[i] = ((TextView) headers.getHeader(list, i).itemView.findViewById(R.id.tv_title)).getText().toString();
            Rect offsets = new Rect();
            // Only a row that starts a group gets top space for its header, so offsets.top > 0
            // marks the first row of each type.
            headers.getItemOffsets(offsets, row, list, null);
            startsGroup[i] = offsets.top > 0;
        }
        assertEquals("[银行从业资格, 个人理财资格, 保险代理人资格, 证券从业资格]", java.util.Arrays.toString(names));
        assertEquals("[银行, 银行, 保险, 证券]", java.util.Arrays.toString(groups));
        // Rows 0 and 1 share the 银行 group, so only row 0 gets a header; rows 2 and 3 each start
        // their own.
        assertEquals("[true, false, true, true]", java.util.Arrays.toString(startsGroup));
        assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.cb_cert)).isChecked());

        // Tapping the last row adds it to the choice.
        list.getChildAt(3).performClick();
        // Back finishes the picker with RESULT_OK and the current choice.
        screen.onBackPressed();
        assertTrue(Host.waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().<Cert>getParcelableArrayListExtra("EXTRA_CERTS").size());
        // The saved ids keep the earlier choice first and the newly ticked c1 after it.
        assertEquals("[\"c2\",\"c1\"]", me().get("certIds").toString());
    }
}
