/*
 * Checks FontSettingActivity. Moving its seek bar is expected to store the step in Preferences and
 * enlarge the sample text at once. A screen built afterwards is expected to open at the stored
 * step, with a theme whose Bubble_textSize resolves to the larger size.
 */
package com.syvonix.finochat.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.TextView;

import com.alverio.um.Host;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.repository.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The font size screen: the chosen size is saved, shown, and every screen opens with it. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingActivityTest {

    @Test
    public void theChosenSizeIsSavedAppliedAndKept() throws Exception {
        Host.start();
        Host.signIn("alice", "alice123");
        FontSettingActivity screen = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        CustomSeekBar seekBar = screen.findViewById(R.id.seekBar);
        // Step 1 is where this account starts.
        assertEquals(1, seekBar.getProgress());
        TextView sample = screen.findViewById(R.id.textView2);
        // The starting size is recorded so the change can be compared against it.
        float normal = sample.getTextSize();

        // Calls the listener directly, as a user drag would, with fromUser set to true.
        screen.onProgressChanged(seekBar, 3, true);
        // Runs queued main-thread work before the saved value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, Preferences.INSTANCE.getFontStyle());
        assertTrue(sample.getTextSize() > normal);

        FontSettingActivity again = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        assertEquals(3, ((CustomSeekBar) again.findViewById(R.id.seekBar)).getProgress());
        TypedValue size = new TypedValue();
        again.getTheme().resolveAttribute(R.attr.Bubble_textSize, size, true);
        // At step 3 the theme's bubble text size resolves to 21, within 0.01.
        assertEquals(21f, TypedValue.complexToFloat(size.data), 0.01f);
    }
}
