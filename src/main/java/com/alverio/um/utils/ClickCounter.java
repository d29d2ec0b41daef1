package com.alverio.um.utils;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Counts the clicks of one burst: 1 for a single tap, more for a double or multi tap.
 */
public final class ClickCounter {
    /** Clicks closer together than this belong to one burst. */
    public static final long BURST_MILLIS = 300;

    private ClickCounter() {}

    public static Observable<Integer> clicks(View view) {
        Observable<Object> clicks = RxView.clicks(view).share();
        return clicks.buffer(clicks.debounce(BURST_MILLIS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                .map(burst -> burst.size());
    }
}
