/*
 * Answers the page call getMenuButtonBoundingClientRect with the bounds of the menu button
 * container. invoke routes that event to reportMenuButtonRect. reportMenuButtonRect needs the
 * context to be a FinAppHomeActivity with a non-null menu button container, and calls onFail
 * otherwise. The rectangle comes from a MenuRectCalculator that MenuCalculatorFactory builds on
 * the first request; later requests reuse it. A null rectangle is also reported as onFail, so each
 * such request ends in exactly one onSuccess or onFail.
 */
package com.syvonix.lib.applet.api.menu;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class MenuButtonApi extends BaseApi {

    private final Lazy<MenuRectCalculator> menuHandlerLazy;

    private MenuRectCalculator getMenuHandler() {
        return this.menuHandlerLazy.getValue();
    }

    private void reportMenuButtonRect(ICallback callback) {
        Context context = getContext();
        if (!(context instanceof FinAppHomeActivity)) {
            callback.onFail();
            return;
        }
        RelativeLayout buttonContainer = ((FinAppHomeActivity) context).getMenuButtonContainer();
        if (buttonContainer == null) {
            callback.onFail();
            return;
        }
        JSONObject rect = this.getMenuHandler().getMenuRect(buttonContainer);
        if (rect == null) {
            callback.onFail();
        } else {
            callback.onSuccess(rect);
        }
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{
                "getMenuButtonBoundingClientRect"
        };
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        // Only the one listed event is handled; any other event string leaves the callback
        // uncalled.
        switch (event) {
            case "getMenuButtonBoundingClientRect":
                this.reportMenuButtonRect(callback);
                break;
        }
    }

    public MenuButtonApi(@NotNull Activity mActivity) {
        super(mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
        this.menuHandlerLazy = LazyKt.lazy(new MenuCalculatorFactory(mActivity));
    }
}
