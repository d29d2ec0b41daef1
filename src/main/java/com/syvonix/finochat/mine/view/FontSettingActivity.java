/*
 * Drives the font-size settings screen, where a seek bar picks a font-style index and three sample
 * chat bubbles preview the result. On creation it loads the user's avatar and sets the seek bar to
 * the stored index from Preferences. When the user drags the bar, onProgressChanged saves the
 * index and applies the matching style from ThemeKit to this activity's theme. It then reads the
 * Bubble_textSize attribute again and resizes the samples, so the style must be applied before
 * that read.
 */
package com.syvonix.finochat.mine.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.custom.BubbleDrawable;
import com.syvonix.finochat.modules.custom.BubbleShape;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.repository.ThemeKit;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.utility.utils.ResourceKt;
import com.makeramen.roundedimageview.RoundedImageView;

import org.jetbrains.annotations.Nullable;
import org.matrix.androidsdk.MXSession;

public final class FontSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_activity_font_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolBar(toolbar, null);

        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // With no current session the user id stays null and is passed to the avatar loader as an
        // empty string instead.
        String myUserId = currentSession != null ? currentSession.getMyUserId() : null;
        RoundedImageView avatarMe = (RoundedImageView) findViewById(R.id.avatarMe);
        ImageLoaders.userAvatarLoader().loadByUserId(this, myUserId == null ? "" : myUserId, avatarMe);

        CustomSeekBar seekBar = (CustomSeekBar) findViewById(R.id.seekBar);
        // The progress is the stored font-style index, set before the listener is attached so
        // restoring it triggers no callback here.
        seekBar.setProgress(Preferences.INSTANCE.getFontStyle());
        seekBar.setOnSeekBarChangeListener(this);

        // The host bubble points right and the guest bubbles point left, each coloured from theme
        // attributes.
        BubbleShape meShape = new BubbleShape(
                this,
                BubbleShape.ArrowDirection.RIGHT,
                ResourceKt.attrColor(this, R.attr.Bubble_Host_solid_color),
                ResourceKt.attrColor(this, R.attr.Bubble_Host_stroke_color),
                0,
                true
        );
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setBackground(new BubbleDrawable(this, meShape));

        BubbleShape youShape = new BubbleShape(
                this,
                BubbleShape.ArrowDirection.LEFT,
                ResourceKt.attrColor(this, R.attr.Bubble_Guest_solid_color),
                ResourceKt.attrColor(this, R.attr.Bubble_Guest_stroke_color),
                0,
                true
        );
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setBackground(new BubbleDrawable(this, youShape));

        BubbleShape youShape2 = new BubbleShape(
                this,
                BubbleShape.ArrowDirection.LEFT,
                ResourceKt.attrColor(this, R.attr.Bubble_Guest_solid_color),
                ResourceKt.attrColor(this, R.attr.Bubble_Guest_stroke_color),
                0,
                true
        );
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setBackground(new BubbleDrawable(this, youShape2));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are handled, so programmatic setProgress calls never write
        // preferences or restyle the theme.
        if (!fromUser) return;

        // apply new font style
        Preferences.INSTANCE.setFontStyle(progress);
        // The progress value indexes the style list directly, so progress 2 applies the third
        // style, and the force flag overrides values already in the theme.
        getTheme().applyStyle(ThemeKit.INSTANCE.getFontStyles().get(progress), true);

        // update UI
        float textSize = ResourceKt.attrDimensionPixelSize(this, R.attr.Bubble_textSize);
        ((TextView) findViewById(R.id.textView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) findViewById(R.id.textView2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) findViewById(R.id.textView3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Empty because the listener interface requires it and only progress changes matter here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public FontSettingActivity() {
        super();
    }
}
