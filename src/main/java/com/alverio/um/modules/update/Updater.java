/*
 * Runs one app update check at a time through the single shared instance, using a busy flag that
 * is set before the request and cleared on success, on error or when setup throws.
 */
package com.alverio.um.modules.update;

import com.moos.http.data.VersionInfo;

import lib.log.api.LogPrinter;
import lib.log.api.Logger;
import lib.net.api.UpdateApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class Updater {
    public static final LogPrinter LOG = Logger.forTag("Updater");

    private static final Updater
            INSTANCE = new Updater();

    private Updater() {}

    public static Updater getInstance() {
        return INSTANCE;
    }

    /**
     * Busy flag, read and written only through the synchronized accessors below.
     */
    boolean updating = false;

    public interface Callback {
        public void onVersionInfo(final VersionInfo info);
    }

    public Disposable checkUpdate(final Callback callback) {
        if (isUpdating()) {
            LOG.warn("it is updating");
            // Null means no check was started, here or when setup throws.
            return null;
        }

        setUpdating(true);

        try {
            String current_version = "1.0.4";
            LOG.info("check update, current version: " + current_version);
            // The request runs on an IO thread and its result is observed on the Android main
            // thread, so the callback runs there.
            return UpdateApi.checkUpdate("YOUR_APP_ID", current_version)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(versionInfoResult -> {
                        LOG.info("version info: " + versionInfoResult);
                        if (callback != null) callback.onVersionInfo(versionInfoResult.data);
                        // Cleared after the callback, so a check started from inside the callback
                        // is refused.
                        setUpdating(false);
                    }, t -> {
                        setUpdating(false);
                        LOG.error(t, "check update failed");
                    });
        } catch (Throwable t) {
            setUpdating(false);
            LOG.error(t, "check update failed");
        }

        return null;
    }

    synchronized void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public synchronized boolean isUpdating() {
        return updating;
    }
}
