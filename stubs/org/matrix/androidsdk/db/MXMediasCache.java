/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.db;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonPrimitive;

import org.matrix.androidsdk.HomeServerConnectionConfig;
import org.matrix.androidsdk.homeserver.HomeServer;
import org.matrix.androidsdk.listeners.IMXMediaUploadListener;
import org.matrix.androidsdk.listeners.MXMediaDownloadListener;
import org.matrix.androidsdk.rest.model.crypto.EncryptedFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session's media files: downloads mxc:// media from the chat server's content repository
 * (http(s) addresses from the web) into the cache folder, and tells the listeners on the main thread.
 * The download id is the media's address.
 */
public class MXMediasCache {
    private final File folder;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Downloads in progress: id -> progress 0..100. */
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final Map<String, List<MXMediaDownloadListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, IMXMediaUploadListener.UploadStats> uploads = new ConcurrentHashMap<>();

    public MXMediasCache(Context context) {
        folder = new File(context.getCacheDir(), "medias");
        folder.mkdirs();
    }

    private File file(String url) {
        return new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.replaceAll("[^A-Za-z0-9.]", "_"));
    }

    /** The cached file of this media, or null when it isn't downloaded yet. */
    public File mediaCacheFile(String url, String mimeType) {
        if (url == null) return null;
        File file = file(url);
        return file.exists() ? file : null;
    }

    /** The id of the download of this media in progress, or null. */
    public String downloadIdFromUrl(String url) {
        return url != null && downloads.containsKey(url) ? url : null;
    }

    /** -1 when no download of this id is in progress, else its progress 0..100. */
    public int getProgressValueForDownloadId(String downloadId) {
        Integer progress = downloadId != null ? downloads.get(downloadId) : null;
        return progress != null ? progress : -1;
    }

    /** Uploads the content to the chat server's content repository; the listener hears its mxc:// address. */
    public void uploadContent(java.io.InputStream content, String filename, String mimeType, String uploadId, IMXMediaUploadListener listener) {
        try {
            byte[] bytes = new byte[0];
            byte[] chunk = new byte[8192];
            for (int n; (n = content.read(chunk)) > 0; ) {
                bytes = java.util.Arrays.copyOf(bytes, bytes.length + n);
                System.arraycopy(chunk, 0, bytes, bytes.length - n, n);
            }
            String url = org.matrix.androidsdk.homeserver.HomeServer.get().upload(bytes);
            main.post(() -> listener.onUploadComplete(uploadId, url));
        } catch (java.io.IOException e) {
            main.post(() -> listener.onUploadError(uploadId, 0, e.getMessage()));
        }
    }

    public IMXMediaUploadListener.UploadStats getStatsForUploadId(String uploadId) {
        return uploadId != null ? uploads.get(uploadId) : null;
    }

    public void addDownloadListener(String downloadId, MXMediaDownloadListener listener) {
        if (downloadId == null) return;
        listeners.computeIfAbsent(downloadId, id -> new ArrayList<>()).add(listener);
        if (!downloads.containsKey(downloadId) && file(downloadId).exists()) {
            finish(downloadId, null);
        }
    }

    /** Starts downloading the media (unless cached or under way); returns the download id. */
    public String downloadMedia(Context context, HomeServerConnectionConfig config, String url, String mimeType, EncryptedFileInfo info) {
        if (url == null) return null;
        if (downloads.containsKey(url) || file(url).exists()) return url;
        downloads.put(url, 0);
        new Thread(() -> {
            String error = null;
            try (InputStream in = url.startsWith("mxc://") ? bytes(url) : new URL(url).openStream();
                 OutputStream out = new FileOutputStream(file(url))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                file(url).delete();
                error = String.valueOf(e.getMessage());
            }
            downloads.remove(url);
            finish(url, error);
        }, "media-download").start();
        return url;
    }

    /**
     * An address the media can be loaded from by other code (Glide): http(s) ones as they are; an
     * mxc:// one as its file here, copied from the content repository (the size asked is not cut
     * to); null when there is none.
     */
    public String downloadableUrl(String url, int width, int height) {
        if (url == null || url.isEmpty()) return null;
        if (!url.startsWith("mxc://")) return url;
        File file = file(url);
        if (!file.exists()) {
            try (InputStream in = bytes(url); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            } catch (java.io.IOException e) {
                file.delete();
                return null;
            }
        }
        return android.net.Uri.fromFile(file).toString();
    }

    private static InputStream bytes(String url) throws java.io.FileNotFoundException {
        byte[] bytes = HomeServer.get().media(url);
        if (bytes == null) throw new java.io.FileNotFoundException(url);
        return new java.io.ByteArrayInputStream(bytes);
    }

    private void finish(String downloadId, String error) {
        main.post(() -> {
            List<MXMediaDownloadListener> heard = listeners.remove(downloadId);
            if (heard == null) return;
            for (MXMediaDownloadListener listener : heard) {
                if (error == null) listener.onDownloadComplete(downloadId);
                else listener.onDownloadError(downloadId, new JsonPrimitive(error));
            }
        });
    }

    /** Shows the media in view once downloaded; the view is tagged with the download id. */
    public String loadBitmap(HomeServerConnectionConfig config, ImageView view, String url, int rotation, int orientation, String mimeType, EncryptedFileInfo info) {
        view.setTag(url);
        File cached = mediaCacheFile(url, mimeType);
        if (cached != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(cached.getAbsolutePath()));
            return url;
        }
        String id = downloadMedia(view.getContext(), config, url, mimeType, info);
        addDownloadListener(id, new MXMediaDownloadListener() {
            @Override
            public void onDownloadComplete(String downloadId) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(BitmapFactory.decodeFile(file(url).getAbsolutePath()));
                }
            }
        });
        return id;
    }
}
