/*
 * Drives ChangePwdActivity for a signed-in account: change fills the three fields and submits, and
 * toast waits for the resulting message and returns it. The single test runs three refusal cases
 * and then a real change, and proves the change by signing in with the new password. Its finally
 * block changes the password back so that other tests can still sign in with the original one.
 */
package com.syvonix.finochat.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alverio.um.Host;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.sdk.FinoChatClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password: an empty new one, a wrong old one or a mismatch is refused; the new one then signs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    /**
     * Each call builds a fresh screen; ShadowToast.reset clears earlier toasts so toast() waits
     * for this submit's own message instead of returning an old one.
     */
    private void change(String oldPassword, String newPassword, String confirm) {
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldPwd)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newPwd)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.confirmPwd)).setText(confirm);
        ShadowToast.reset();
        screen.findViewById(R.id.submit).performClick();
    }

    private String toast() throws InterruptedException {
        // The message may come only after an asynchronous server reply, so the test polls for it.
        assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theNewPasswordReplacesTheOldOne() throws Exception {
        Host.start();
        Host.signIn("carol", "carol123");
        // The cases run in this order: empty new password, mismatched confirmation, wrong old
        // password, then a valid change; only the last one alters the server's password.
        change("carol123", "", "");
        assertEquals("新密码不能为空", toast());
        change("carol123", "carol456", "carol457");
        assertEquals("两次输入的新密码不一致", toast());
        change("wrong", "carol456", "carol456");
        assertEquals("修改失败，请检查原密码", toast());
        change("carol123", "carol456", "carol456");
        assertEquals("密码已修改", toast());
        try {
            // Logging out and signing in again with the new password shows that the server
            // accepted the change.
            FinoChatClient.getInstance().accountManager().logout();
            Host.signIn("carol", "carol456");
        } finally {
            change("carol456", "carol123", "carol123");
            // This only waits for the revert's toast and does not check its text.
            toast();
        }
    }
}
