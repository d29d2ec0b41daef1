package com.syvonix.lib.applet.api.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.AppletContext;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.syvonix.lib.applet.toast.ToastManager;
import com.syvonix.lib.applet.utils.FileUtil;
import com.syvonix.lib.applet.utils.PermissionUtil;
import com.google.gson.JsonObject;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * Function: 选取或预览 视频文件
 */
public class VideoApi extends BaseApi {

    private Activity activity;
    /**
     * One worker thread runs the video jobs one after another, so the shared retriever is never
     * used by two jobs at once and the slow work stays off the thread that delivered the activity
     * result.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Output path of the last camera capture. captureVideo writes it before the camera starts, and
     * it is read when request code 2 returns. It is never cleared, so the next capture simply
     * overwrites it.
     */
    private String pendingFilePath;
    private AppletContext appletContext;

    /**
     * Created once and reused for every processed video; each job points it at a new file with
     * setDataSource.
     */
    private MediaMetadataRetriever retriever;

    public VideoApi(Activity activity, AppletContext appletContext) {
        super(activity);
        this.activity = activity;
        this.appletContext = appletContext;
        this.retriever = new MediaMetadataRetriever();
    }

    /**
     * 显示加载环
     */
    private static void showLoadingToast(ToastManager loading) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", "加载中");
        jsonObject.addProperty("image", "loading");
        loading.showToast(true, jsonObject.toString());
    }

    /**
     * 处理拍摄的视频
     */
    private void processPendingVideo(ICallback callback) {
        // The path was stored by captureVideo, and onActivityResult has already checked that it is
        // not null.
        processVideoFile(pendingFilePath, callback);
    }

    /**
     * 派发回调
     */
    private static void deliverSuccess(ICallback callback, JSONObject jsonObject) {
        callback.onSuccess(jsonObject);
    }

    /**
     * 处理相册选择或摄像头录制 选取的视频文件 返回给JSApi
     */
    private void processVideoFile(String filePath, ICallback callback) {
        // This failure is reported directly on the calling thread, while the later outcomes are
        // posted through HANDLER.
        if (TextUtils.isEmpty(filePath)) {
            callback.onFail();
            return;
        }

        // 显示加载环
        ToastManager loading = ((FinAppHomeActivity) activity).getToastManager();
        // The host activity must be a FinAppHomeActivity to supply the toast manager; the toast is
        // posted through HANDLER because this method runs on the worker thread.
        HANDLER.post(() -> showLoadingToast(loading));

        // 获取视频资源基本信息
        try {
            // A path the retriever cannot open throws here and ends in the catch block, which
            // hides the toast and posts onFail.
            retriever.setDataSource(filePath);

            // tmpFile video
            String fileName = "tmp_" + FileUtil.getFileHash(new File(filePath)) + FileUtil.getFileSuffix(filePath);
            // The temp name comes from a hash of the file contents, so choosing the same video
            // again maps to the same temp name.
            String fileDir = appletContext.getFileStore().getTempDirPath(activity);
            File file = new File(fileDir, fileName);
            String tempFilePath;
            if (FileUtil.copyFile(filePath, file.getAbsolutePath())) {
                tempFilePath = "finfile://" + fileName;
            } else {
                tempFilePath = "file:" + filePath;
                // The size is then the original's.
                file = new File(filePath);
            }
            // 获取代表帧图像的bitmap对象
            Bitmap bitmap = retriever.getFrameAtTime(-1);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 按比例缩放
            int scaledWidth = width / 4;
            // Integer division: a 1920×1080 frame gives a 480×270 cover, but a side under 4 pixels
            // becomes 0, which createScaledBitmap rejects, so the call fails.
            int scaledHeight = height / 4;
            // 生成缩略图
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
            // tmpFile Image
            fileName = "tmp_" + UUID.randomUUID() + System.currentTimeMillis() + ".png";
            // Unlike the video copy, the cover name is random plus the current time, so each call
            // writes a new image.
            File coverFile = new File(fileDir, fileName);
            FileUtil.saveBitmap(coverFile, scaledBitmap, Bitmap.CompressFormat.PNG, 50);
            String coverImagePath = "finfile://" + fileName;
            //回调结果
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tempFilePath", tempFilePath);
            jsonObject.put("coverImagePath", coverImagePath);
            // Duration is the retriever's millisecond value; missing or non-numeric metadata makes
            // parseInt throw, and the call fails.
            jsonObject.put("duration", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            jsonObject.put("size", FileUtil.getFileSize(file.getAbsolutePath()));
            // Width and height are the full frame size, not the cover's reduced size.
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            // Both posts go to the same handler in this order, so the toast is hidden before the
            // page gets the result.
            HANDLER.post(loading::hideToast);
            HANDLER.post(() -> deliverSuccess(callback, jsonObject));
        } catch (Exception exception) {
            FinAppTrace.e("InnerApi", "chooseVideo assemble result exception!");
            HANDLER.post(loading::hideToast);
            HANDLER.post(callback::onFail);
        }
    }

    /**
     * 选择对话框
     */
    private void showSourceSheet(JSONObject params, ICallback callback) {
        // sourceType must be a non-empty array; otherwise the page gets onFail without seeing the
        // sheet.
        JSONArray sourceTypes = params.optJSONArray("sourceType");

        if (sourceTypes == null) {
            callback.onFail();
            return;
        }

        int length = sourceTypes.length();
        if (length < 1) {
            callback.onFail();
            return;
        }

        List<MenuItem> items = new ArrayList<>();
        // Each row id is the entry's index, and unknown entries are skipped but keep their index:
        // for ["album", "x", "camera"] the rows are album 0, camera 2 and cancel 3.
        for (int i = 0; i < length; i++) {
            final String sourceType = sourceTypes.optString(i);
            if ("album".equals(sourceType)) {
                items.add(new BottomSheetMenuItem(getContext(), i, activity.getString(R.string.fin_applet_album), null));
            } else if ("camera".equals(sourceType)) {
                items.add(new BottomSheetMenuItem(getContext(), i, activity.getString(R.string.fin_applet_camera), null));
            }
        }
        // The cancel row is always added, so an array holding only unknown entries still shows a
        // sheet with just cancel.
        items.add(new BottomSheetMenuItem(getContext(), length, activity.getString(R.string.fin_applet_cancel), null));

        BottomSheet.Builder bottomSheet = new BottomSheet.Builder(getContext());
        bottomSheet.setMenuItems(items);
        bottomSheet.setListener(new BottomSheetListener() {
            @Override
            public void onSheetShown(BottomSheet bottomSheet, Object object) {
            }

            @Override
            public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object) {
                // The choice is matched by title, not id. The cancel row answers the page with a
                // cancel.
                String title = item.getTitle().toString();
                if (activity.getString(R.string.fin_applet_album).equals(title)) {
                    PermissionUtil.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            () -> pickVideoFromGallery());
                } else if (activity.getString(R.string.fin_applet_camera).equals(title)) {
                    PermissionUtil.requestPermissions(activity, new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, () -> captureVideo(params));
                } else {
                    callback.onCancel();
                }
            }

            private Unit pickVideoFromGallery() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                // Request code 1 sends the picked result to the gallery branch of
                // onActivityResult.
                activity.startActivityForResult(intent, 1);
                return null;
            }

            // The output location depends on the API level. From Android 10 it is a new MediaStore
            // entry whose file path is read back; from Android 7 a new file passed through
            // FileUtil.getUriForFile; before that a plain file URI. Each branch sets
            // pendingFilePath before the camera starts, so the result handling can find the
            // recording.
            private Unit captureVideo(JSONObject params) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri =
                            FileUtil.createMediaUri(activity, System.currentTimeMillis() + ".mp4",
                                    "video/mp4");
                    pendingFilePath = FileUtil.getPathFromUri(activity, uri);
                } else {
                    File tmpFile;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tmpFile = FileUtil.createFile(System.currentTimeMillis() + ".mp4");
                        uri = FileUtil.getUriForFile(activity, tmpFile);
                    } else {
                        tmpFile = FileUtil.createFile(System.currentTimeMillis() + ".mp4");
                        uri = Uri.fromFile(tmpFile);
                    }
                    pendingFilePath = tmpFile.getAbsolutePath();
                }

                String camera = params.optString("camera", "back");
                //录制视频的最大时长（秒），默认为 60
                int maxDuration = params.optInt("maxDuration", 60);

                // The duration limit is in seconds, and quality 0 asks for the lower of the two
                // MediaStore quality levels.
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration)
                        .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // Request code 2 sends the result to the capture branch of onActivityResult.
                activity.startActivityForResult(intent, 2);
                return null;
            }

            // Dismissals caused by picking a row are skipped because the chosen row leads to its
            // own response, so the page gets a single answer.
            @Override
            public void onSheetDismissed(BottomSheet bottomSheet, Object object, int dismissEvent) {
                // Closed without choosing a row: the page hears a cancel.
                if (dismissEvent != BottomSheet.DISMISS_EVENT_ITEM_SELECTED) {
                    callback.onCancel();
                }
            }
        });
        bottomSheet.show();
    }

    /**
     * Runs on the worker thread that onActivityResult hands the picked path to.
     */
    private void handleSelectedVideo(String filePath, ICallback callback) {
        processVideoFile(filePath, callback);
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test, and the added separator keeps
     * sibling names out. With base /a/tmp, /a/tmp/v.mp4 passes, /a/tmp/../x.mp4 resolves to
     * /a/x.mp4 and fails, and /a/tmpx/v.mp4 fails. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void previewVideo(JSONObject params, ICallback callback) {
        String urls = params.optString("url", "");
        if (TextUtils.isEmpty(urls)) {
            FinAppTrace.w("InnerApi", "urls is null");
            callback.onFail();
            return;
        }
        boolean autoplay = params.optBoolean("autoplay", false);

        if (urls.startsWith("finfile://")) {
            String tempDir = appletContext.getFileStore().getTempDirPath(activity);
            String resolved = tempDir + urls.substring(10);
            if (!isInsideDir(tempDir, resolved)) {
                FinAppTrace.w("InnerApi", "url is outside temp dir");
                callback.onFail();
                return;
            }
            urls = resolved;
        }

        ArrayList<MediaViewerData> videos = new ArrayList<>();
        videos.add(new MediaViewerData(2, urls));
        // onSuccess follows right after the viewer is started, without waiting for playback.
        MediaViewerActivity.Companion.start(activity,
                videos,
                0,
                null,
                appletContext.getFileStore().getStoreDirPath(activity));
        callback.onSuccess(new JSONObject());
    }

    @Override
    public String[] apis() {
        return new String[]{
                "chooseVideo",
                "previewVideo",
        };
    }

    /**
     * Events other than the two listed leave the callback uncalled.
     */
    @Override
    public void invoke(String event, JSONObject params, ICallback callback) {
        if ("chooseVideo".equals(event)) {
            // 选择器
            showSourceSheet(params, callback);
        } else if ("previewVideo".equals(event)) {
            previewVideo(params, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        // Any result other than RESULT_OK is answered with onCancel before the request code is
        // even checked.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }

        switch (requestCode) {
            case 1: {
                //选择视频
                if (data == null) {
                    callback.onFail();
                    return;
                }
                Uri uri = data.getData();
                // A URI that yields no file path is answered with onFail.
                String filePath = FileUtil.getPathFromUri(activity, uri);

                if (filePath != null && !filePath.isEmpty()) {
                    // The slow processing runs on the worker thread, and its outcome arrives later
                    // through HANDLER.
                    executor.execute(() -> handleSelectedVideo(filePath, callback));
                } else {
                    callback.onFail();
                }
                break;
            }
            // A null pendingFilePath means no capture was set up in this object, so there is no
            // recording to read and the page gets onFail.
            case 2: {
                //录制视频
                if (pendingFilePath == null) {
                    callback.onFail();
                    return;
                }
                executor.execute(() -> processPendingVideo(callback));
                break;
            }
            // Other request codes get no callback.
            default:
                break;
        }
    }
}
