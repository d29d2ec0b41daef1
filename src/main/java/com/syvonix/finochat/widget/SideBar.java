/*
 * Draws a column of letters evenly spaced down the view and turns touches into letter choices.
 * Letters come through add or addAll. The touch handler maps the finger's height to a letter,
 * tells the listener when the letter changes, and shows it in the optional TextView until the
 * finger lifts. chosen keeps the highlighted index between draws, -1 for none.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The index down a list's side: a column of letters; touching one reports it and shows it large
 * in the given TextView while the finger is down.
 */
public class SideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private boolean sorted;
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the size follows the user's font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** True: the letters come in the order to show; false: they are shown sorted. */
    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void clear() {
        letters.clear();
        invalidate();
    }

    public void add(String letter) {
        letters.add(letter);
        if (!sorted) {
            // Sorts the whole list on every add, so addAll sorts once per letter.
            Collections.sort(letters);
        }
        invalidate();
    }

    public void addAll(List<String> list) {
        for (String letter : list) {
            add(letter);
        }
    }

    /** The letters shown, top to bottom. */
    public List<String> getLetters() {
        return Collections.unmodifiableList(letters);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // E.g. height 260 with 26 letters gives 10-pixel cells; letter i is centred at 10i + 5,
        // and a third of the text size lowers the baseline so the glyph sits about in the middle
        // of its cell.
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.parseColor("#4285F4") : Color.parseColor("#666666"));
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || getHeight() == 0) {
            // With nothing to pick or no height the gesture is not taken, which also keeps the
            // division below from using a zero height.
            return false;
        }
        // With height 260 and 26 letters, y = 95 gives 95 / 260 * 26 = 9.5, index 9.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < letters.size()) {
            // Only a new in-range index reaches here, so moving within one letter's cell reports
            // it once.
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textView != null) {
                textView.setText(letters.get(index));
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
