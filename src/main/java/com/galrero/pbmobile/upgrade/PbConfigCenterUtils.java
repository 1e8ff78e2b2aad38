/*
 * Fetches the app's config JSON at startup and copies it, plus the files it lists, into the pbres
 * folder. requestConfigCenter posts the client version and platform to the configured URL and
 * saves a JSON-object reply through saveToPbres. It then calls finishConfigCenter, which hands out
 * the stored callback once. batDownloadNativeData reads the saved file back from disk, so it only
 * sees config that an earlier request has already written; it counts its downloads down in
 * pendingDownloads before firing its own callback. The two static volatile flags let other code
 * poll progress, and onConfigCenterReady drops both callbacks so late replies reach nobody.
 */
package com.galrero.pbmobile.upgrade;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 配置中心：启动时请求配置中心（地址见主配置 ConfigCenterUrl），应答存为 pbres/PbConfigCenter.json；
 * 再按其中 "nativeFiles"（[{"fileName":..,"url":..}]）下载文件存到 pbres 下。
 * 没有地址、失败或超时都继续启动。
 */
public class PbConfigCenterUtils {
    private static final String TAG = "ConfigCenter";
    public static final String CONFIG_CENTER_FILE = "PbConfigCenter.json";

    /** 配置中心请求已结束（成功、失败或没有地址） */
    public static volatile boolean isWorkDone = false;
    /** 文件下载已结束 */
    public static volatile boolean isNativeDone = false;

    /**
     * Single-entry type list built once and passed to every PbBinaryHttpResponseHandler this class
     * creates.
     */
    private static final String[] ANY_TYPES = new String[]{PbBinaryHttpResponseHandler.ANY_TYPE};

    /**
     * Held until finishConfigCenter takes it out under this instance's monitor and nulls it, so it
     * is called at most once per request.
     */
    private OnConfigCenterCallback configCenterCallback;
    private OnBatNativeCallback batNativeCallback;
    /**
     * Downloads still open in the current batch. Entries that are skipped also count down.
     * Example: three entries, one without a url, start at 3; the skipped one drops the count to 2
     * at once, and the callback fires when both real downloads have ended.
     */
    private int pendingDownloads;

    public interface OnConfigCenterCallback {
        void onConfigCenterReady();
    }

    public interface OnBatNativeCallback {
        void onBatNativeReady();
    }

    public void requestConfigCenter(Context context, OnConfigCenterCallback callback) {
        // Reset before any early return, so pollers see the step as running again until
        // finishConfigCenter sets it back.
        isWorkDone = false;
        configCenterCallback = callback;
        String url = PbGlobalData.getInstance().getConfigCenterUrl();
        // A null, empty or blank URL ends the step at once and leaves any earlier saved config
        // file in place.
        if (url == null || url.trim().isEmpty()) {
            PbLog.d(TAG, "no config center url");
            finishConfigCenter();
            return;
        }
        // Request body is a JSON object with the app version under clientVer and platform fixed to
        // android.
        JSONObject body = new JSONObject();
        body.put("clientVer", PbGlobalData.getInstance().getAppVersion());
        body.put("platform", "android");
        try {
            StringEntity entity = new StringEntity(body.toJSONString(), "utf-8");
            entity.setContentType("application/json");
            PbAsyncHttpClient client = new PbAsyncHttpClient();
            // Startup waits on this reply through the callback, so this timeout is much shorter
            // than the 10000 used for file downloads.
            client.setTimeout(2000);
            // The trimmed URL is posted. Success, failure and an exception thrown while building
            // the request all end in finishConfigCenter.
            client.post(context, url.trim(), entity, "application/json", new PbBinaryHttpResponseHandler(ANY_TYPES) {
                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);
                    Object obj = null;
                    try {
                        // A decoding or parse error is only logged; obj stays null and nothing is
                        // saved.
                        obj = JSONValue.parse(new String(binaryData, "UTF-8"));
                    } catch (Exception e) {
                        PbLog.e(TAG, "config center reply not json");
                    }
                    // Only a JSON object is saved; an array, a plain value or unparsable text
                    // leaves the previous PbConfigCenter.json untouched. The object is serialized
                    // again, so the file holds compact JSON rather than the raw reply bytes.
                    if (obj instanceof JSONObject) {
                        saveToPbres(CONFIG_CENTER_FILE, ((JSONObject) obj).toJSONString().getBytes(
                                java.nio.charset.StandardCharsets.UTF_8));
                    }
                    finishConfigCenter();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    PbLog.e(TAG, "config center request failed: " + error);
                    finishConfigCenter();
                }
            });
        } catch (Exception e) {
            PbLog.e(TAG, "config center request not sent: " + e);
            finishConfigCenter();
        }
    }

    /**
     * Swaps the callback out under the lock and calls it outside the lock. A repeated finish or a
     * cleared callback then does nothing, and the callback never runs while this monitor is held.
     */
    private void finishConfigCenter() {
        OnConfigCenterCallback callback;
        synchronized (this) {
            isWorkDone = true;
            callback = configCenterCallback;
            configCenterCallback = null;
        }
        if (callback != null) {
            callback.onConfigCenterReady();
        }
    }

    /**
     * Once cleared, a late reply still saves its file and sets isWorkDone, but notifies nobody.
     */
    public synchronized void clearConfigCenterCallback() {
        configCenterCallback = null;
    }

    /**
     * 下载配置中心 JSON 中 "nativeFiles" 列出的文件，存到 pbres 下（文件名取 fileName 的最后一段）
     */
    public void batDownloadNativeData(Context context, OnBatNativeCallback callback) {
        isNativeDone = false;
        batNativeCallback = callback;
        JSONObject config = readConfigCenterInPbRes();
        Object files = config == null ? null : config.get("nativeFiles");
        // No saved config, a missing or non-array nativeFiles, or an empty array ends the batch at
        // once, firing the callback on the caller's thread.
        if (!(files instanceof JSONArray) || ((JSONArray) files).isEmpty()) {
            finishNative();
            return;
        }
        JSONArray list = (JSONArray) files;
        // Set to the full size before the first request, so a quick reply or a skipped entry
        // cannot bring the count to zero while later entries are still unsent.
        synchronized (this) {
            pendingDownloads = list.size();
        }
        // One client is shared by every download in the batch.
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.setTimeout(10000);
        for (Object o : list) {
            String fileName = null;
            String url = null;
            if (o instanceof JSONObject) {
                fileName = ((JSONObject) o).getAsString("fileName");
                url = ((JSONObject) o).getAsString("url");
            }
            // Entries that are not objects, or lack fileName or url, still count down; otherwise
            // the batch would never reach zero.
            if (fileName == null || fileName.isEmpty() || url == null || url.isEmpty()) {
                onOneDownloadDone();
                continue;
            }
            // Only the last path segment is kept: a/b/c.json is saved as c.json directly under
            // pbres. Two entries with the same last segment write the same file, and the reply
            // that is written last stays.
            final String name = new File(fileName).getName();
            client.get(context, url, new PbBinaryHttpResponseHandler(ANY_TYPES) {
                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);
                    // Bytes are written as received; a null body is skipped by saveToPbres but
                    // still counts as done.
                    saveToPbres(name, binaryData);
                    onOneDownloadDone();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    PbLog.e(TAG, "download failed: " + name);
                    onOneDownloadDone();
                }
            });
        }
    }

    private void onOneDownloadDone() {
        boolean done;
        synchronized (this) {
            pendingDownloads--;
            // Uses <= 0, so a call past zero reaches finishNative again, which then finds no
            // callback.
            done = pendingDownloads <= 0;
        }
        if (done) {
            finishNative();
        }
    }

    private void finishNative() {
        OnBatNativeCallback callback;
        synchronized (this) {
            isNativeDone = true;
            callback = batNativeCallback;
            batNativeCallback = null;
        }
        if (callback != null) {
            callback.onBatNativeReady();
        }
    }

    public synchronized void clearBatNativeCallback() {
        batNativeCallback = null;
    }

    /** 启动继续后，迟到的应答不再回调 */
    public void onConfigCenterReady() {
        // Clears both callbacks, so neither the config reply nor the file batch calls back after
        // startup has moved on.
        clearConfigCenterCallback();
        clearBatNativeCallback();
    }

    /**
     * Package-private so PbHomePageConfigUtils can reuse it. Overwrites any existing file. Write
     * failures are logged and swallowed, so callers cannot tell whether the file was saved.
     */
    static void saveToPbres(String fileName, byte[] data) {
        if (data == null) {
            return;
        }
        File file = new File(PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName));
        File dir = file.getParentFile();
        // The mkdirs result is not checked; if the folder is still missing, opening the stream
        // throws and the catch below logs it.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            PbLog.e(TAG, "save failed: " + fileName);
        }
    }

    /** pbres 下保存的配置中心 JSON，没有时为 null */
    public static JSONObject readConfigCenterInPbRes() {
        // 不给 context：pbres 下没有时不读 assets
        String text = new PbFileService(null).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(CONFIG_CENTER_FILE));
        // Text that parses to an array or a plain value also gives null.
        Object obj = text == null ? null : JSONValue.parse(text);
        return obj instanceof JSONObject ? (JSONObject) obj : null;
    }

    /** pbres 下的配置中心 JSON 与内存中的不同时，交给 PbGlobalData */
    public static void compareAndCacheInGlobalData(JSONObject inPbres, JSONObject inGlobal) {
        if (inPbres == null) {
            return;
        }
        // JSONObject compares map contents, so only a changed config replaces the global copy; a
        // null inGlobal always counts as changed.
        if (!inPbres.equals(inGlobal)) {
            PbGlobalData.getInstance().setConfigCenterJson(inPbres);
        }
    }
}
