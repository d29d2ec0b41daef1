/*
 * Builds the settings row widgets from Robolectric attribute sets and checks what they show. A
 * TextItemView must show its title and description text and colour. Its description view is hidden
 * when no description attribute is given. An IconTextView reads the same description attribute.
 */
package com.syvonix.finochat.components.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings rows read their texts from their XML attributes. */
@RunWith(RobolectricTestRunner.class)
public class RowWidgetsTest {

    /**
     * The title is always set; the flag adds the description text and its colour.
     */
    private AttributeSet attrs(boolean withDescription) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fin_component_title, "清除缓存");
        if (withDescription) {
            // The colour is given as the string "#ff0000" and comes back as ARGB 0xffff0000, with
            // full alpha added.
            builder.addAttribute(R.attr.civ_contentText, "12.0KB").addAttribute(R.attr.civ_contentTextColor, "#ff0000");
        }
        return builder.build();
    }

    @Test
    public void aRowShowsItsTitleAndItsDescriptionWhenItHasOne() {
        TextItemView item = new TextItemView(RuntimeEnvironment.getApplication(), attrs(true));
        assertEquals("清除缓存", ((TextView) item.findViewById(R.id.titleView)).getText().toString());
        assertEquals("12.0KB", item.getDescription());
        assertEquals(0xffff0000, item.getDescriptionColor());
        assertEquals(View.VISIBLE, item.findViewById(R.id.descriptionView).getVisibility());
        // IconTextView reads the same description attribute as TextItemView.
        IconTextView icon = new IconTextView(RuntimeEnvironment.getApplication(), attrs(true));
        assertEquals("12.0KB", icon.getDescription());

        TextItemView plain = new TextItemView(RuntimeEnvironment.getApplication(), attrs(false));
        // Without a description attribute the description view is GONE rather than shown empty.
        assertEquals(View.GONE, plain.findViewById(R.id.descriptionView).getVisibility());
    }
}
