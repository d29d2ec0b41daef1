/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.api;

import android.content.Context;

import java.io.File;

/** What the host keeps for one mini-app: its files. */
public class AppletContext {
    private final FileStore fileStore;

    public AppletContext(String appId) {
        fileStore = new FileStore(appId);
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    /** A mini-app's folders: temp files (finfile:// paths) under the cache, kept files under files/. */
    public static class FileStore {
        private final String appId;

        FileStore(String appId) {
            this.appId = appId;
        }

        public String getTempDirPath(Context context) {
            return dir(new File(context.getCacheDir(), "applet/" + appId + "/tmp"));
        }

        public String getStoreDirPath(Context context) {
            return dir(new File(context.getFilesDir(), "applet/" + appId + "/store"));
        }

        private static String dir(File dir) {
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }
    }
}
