/*
 * Turns analytics events into JSON and sends them encrypted, keeping any payload whose sending
 * fails in a file for a later resend. sendEvent fills the fields tied to the moment of the call on
 * the caller's thread, then queues the rest on a single worker thread. That worker adds the app,
 * channel, device and ROM fields, logs, encrypts and starts the request. resendFailed is queued on
 * the same worker, so queued work runs in submission order, and the failure file is read, deleted
 * and written only while holding this object's lock.
 */
package com.lorlaren.analyticslib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorlaren.analyticslib.net.OkHttpUtil;
import com.lorlaren.analyticslib.util.DeviceManager;
import com.lorlaren.analyticslib.util.DistinguishRom;
import com.lorlaren.analyticslib.util.EncryptUtil;
import com.lorlaren.analyticslib.util.SDCardFileUtil;
import com.lorlaren.analyticslib.util.SPUtilLoginTime;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 生成统计数据并发送：事件在调用线程记下时间和用户，设备信息、加密和发送在后台线程进行。
 * 发送失败的数据按行保存到 FAILED_FILE，下次 init 时重新发送。
 */
public class GenerateAnalyzeData {
    private static final String TAG = "GenerateAnalyzeData";
    public static final String FAILED_FILE = "analyze_failed.txt";

    public interface OnSendEventDataListenr {
        String getUserId();
    }

    public interface AnalyzeCallBack {
        void fail();
    }

    private final AnalyzelibConfiguration configuration;
    private final OnSendEventDataListenr listener;
    /**
     * One worker thread: device, romName and romVersion are touched only from its tasks, so they
     * need no locking of their own.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private JSONObject device;
    private String romName;
    private String romVersion;

    GenerateAnalyzeData(AnalyzelibConfiguration configuration, OnSendEventDataListenr listener) {
        this.configuration = configuration;
        this.listener = listener;
    }

    void sendEvent(String eventId, String pageId, Map<String, ?> data) {
        final JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            event.put("page_id", pageId);
            event.put("data", data == null ? new JSONObject() : new JSONObject(data));
            event.put("time", System.currentTimeMillis());
            // org.json removes a key whose value is null, so with no listener, or a listener
            // returning null, the payload carries no user_id at all.
            event.put("user_id", listener == null ? null : listener.getUserId());
            event.put("login_time", SPUtilLoginTime.getLoginTime(configuration.getContext()));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String json;
                try {
                    addCommonData(event);
                    json = event.toString();
                } catch (JSONException | RuntimeException e) {
                    Log.e(TAG, e.toString());
                    return;
                }
                send(json);
            }
        });
    }

    /**
     * 重新发送上次保存的失败数据
     */
    void resendFailed() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SDCardFileUtil fileUtil = SDCardFileUtil.GetInstance(configuration.getContext());
                String saved;
                synchronized (GenerateAnalyzeData.this) {
                    // Reading and deleting under the lock that fail() also takes means a failure
                    // written meanwhile ends up either in what is read here or in the new file,
                    // never in the deleted one.
                    saved = fileUtil.readSDFile(FAILED_FILE);
                    fileUtil.deleteSDFile(FAILED_FILE);
                }
                // One payload per line; blank lines, such as one left by a trailing newline, are
                // skipped. Each payload goes through send again, so one that fails again is
                // written back to the file.
                for (String json : saved.split("\n")) {
                    if (!TextUtils.isEmpty(json.trim())) {
                        send(json);
                    }
                }
            }
        });
    }

    private void addCommonData(JSONObject event) throws JSONException {
        Context context = configuration.getContext();
        if (device == null) {
            try {
                device = new JSONObject(DeviceManager.getDeviceInfo(context));
            } catch (RuntimeException e) {
                // 读取设备信息出错时事件照常发送，只带安装标识
                Log.e(TAG, "device info: " + e);
                device = new JSONObject();
                device.put("uuid", DeviceManager.getDeviceToken(context));
            }
            romName = DistinguishRom.getRomName();
            romVersion = DistinguishRom.getRomVersion();
        }
        // A null channel or app id leaves that key out, for the same org.json reason as user_id.
        event.put("app_id", configuration.getAppId());
        event.put("channel", configuration.getChannel());
        event.put("device", device);
        event.put("rom_name", romName);
        event.put("rom_version", romVersion);
    }

    /**
     * 加密后发送；加密或请求出错时与请求失败一样交给回调
     */
    private void send(final String json) {
        if (configuration.isDebugEnable()) {
            Log.d(TAG, json);
        }
        // The callback keeps the plain JSON, not the encrypted form, so a later resend encrypts it
        // afresh.
        AnalyzeCallBack callBack = new AnalyzeCallBack() {
            @Override
            public void fail() {
                synchronized (GenerateAnalyzeData.this) {
                    SDCardFileUtil fileUtil = SDCardFileUtil.GetInstance(configuration.getContext());
                    new File(fileUtil.getSDPATH()).mkdirs();
                    fileUtil.writeSDFile(FAILED_FILE, json);
                }
            }
        };
        try {
            String data = EncryptUtil.encryptString(json, EncryptUtil.TYPE_XOR);
            OkHttpUtil.getInstance().doRequestAsync(data, callBack);
        } catch (RuntimeException e) {
            Log.e(TAG, "analyze data not sent: " + e);
            callBack.fail();
        }
    }
}
