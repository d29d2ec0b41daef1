package com.syvonix.lib.applet.api.menu;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import p.e0.d.c0;
import p.e0.d.l_2;
import p.e0.d.w;
import p.e_2;
import p.g_2;
import p.i0.j_2;

public final class MenuButtonApi extends BaseApi {

    private final e_2 menuHandlerLazy;

    private MenuRectCalculator getMenuHandler() {
        e_2 lazy = this.menuHandlerLazy;
        j_2 property = delegates[0];
        return (MenuRectCalculator) lazy.getValue();
    }

    /**
     * This fails unless the context is a FinAppHomeActivity with a non-null menu button container.
     * A null rect also fails.
     */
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
        // The same calculator is returned by getMenuHandler on every call, built by
        // MenuCalculatorFactory from the constructor's activity.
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
        l_2.b(event, "event");
        l_2.b(param, "param");
        l_2.b(callback, "callback");

        // Any other event is ignored, and no callback is made.
        switch (event) {
            case "getMenuButtonBoundingClientRect":
                this.reportMenuButtonRect(callback);
                break;
        }
    }

    static final j_2[] delegates;

    static {
        w menuHandlerProperty = new w(c0.a(MenuButtonApi.class), "menuHandler", "getMenuHandler()Lcom/syvonix/lib/applet/api/menu/MenuHandler;");
        c0.a(menuHandlerProperty);
        delegates = new j_2[]{menuHandlerProperty};
        new ConstructorMarker(null);
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public /* synthetic */ ConstructorMarker(p.e0.d.g_2 defaultConstructorMarker) {
            this();
        }
    }

    public MenuButtonApi(@NotNull Activity mActivity) {
        super(mActivity);
        l_2.b(mActivity, "mActivity");
        // The factory below holds this activity and builds the calculator from it.
        this.menuHandlerLazy = g_2.a(new MenuCalculatorFactory(mActivity));
    }
}
