/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.IApi;

/** An extension API living in one mini-app screen; HANDLER posts to the main thread. */
public abstract class BaseApi implements IApi {
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final Context context;

    public BaseApi(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
    }
}
