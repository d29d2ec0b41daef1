package com.syvonix.finochat.mine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.syvonix.finochat.mine.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Seek bar that draws its own tick marks from the tickMarkFixed attribute and leaves out the mark
 * at the current progress.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    private Drawable tickMarkDrawable;

    public CustomSeekBar(@NotNull Context context) {
        this(context, null);
    }

    public CustomSeekBar(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public CustomSeekBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads with the same defStyleAttr as super, so theme defaults apply. The array is
        // recycled in finally, even when getDrawable throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, defStyleAttr, 0);
        try {
            tickMarkDrawable = a.getDrawable(R.styleable.CustomSeekBar_tickMarkFixed);
        } finally {
            a.recycle();
        }
    }

    private void drawTickMarks(Canvas canvas, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        int max = getMax();
        // A max of 0 or 1 draws nothing, which also keeps gap from being divided by zero.
        if (max <= 1) {
            // Don't draw anything...
            return;
        }

        // Calc the width and height of the tick mark drawable
        int tickMarkW = drawable.getIntrinsicWidth();
        int tickMarkH = drawable.getIntrinsicHeight();

        // Tick mark drawables have a width and height of -1, so set to 1
        int w = tickMarkW >= 0 ? tickMarkW / 2 : 1;
        int h = tickMarkH >= 0 ? tickMarkH / 2 : 1;

        int halfThumbW = getThumb().getIntrinsicWidth() / 2;

        // Set the bounds of the drawable (width and height)
        drawable.setBounds(-w, -h, w, h);

        // Spacing between ticks. For example, width 400, paddings 16 and 16, thumb offset 10 and
        // thumb width 20 with max 4 give (400-32+20-20)/4 = 92.
        float gap = (float) (getWidth() - getPaddingLeft() - getPaddingRight() + getThumbOffset() * 2 - halfThumbW * 2) / max;

        // Save the canvas state before we can begin drawing tick marks
        int count = canvas.save();

        // Translate the padding. For the x, we need to allow the thumb to
        // draw in its extra space
        canvas.translate(
                (float) (getPaddingLeft() - getThumbOffset() + halfThumbW),
                (float) (getHeight() / 2)
        );

        // Runs to max inclusive, so max+1 marks; each pass moves one gap to the right.
        for (int i = 0; i <= max; i++) {
            // Skip the tick mark at the current progress position
            if (i != getProgress()) {
                drawable.draw(canvas);
            }
            canvas.translate(gap, 0f);
        }

        // Undoes the translations so later drawing is not shifted.
        canvas.restoreToCount(count);
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the marks sit over the track.
        drawTickMarks(canvas, tickMarkDrawable);
    }
}
