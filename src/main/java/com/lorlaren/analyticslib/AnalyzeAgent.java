/*
 * Singleton front end of the analytics library. Each public method turns an app, page, user or
 * custom event into an event id, a page id and a map of fields, and passes them through send to
 * the GenerateAnalyzeData built in init. It keeps two clocks, the app start and the current page
 * start, which the end events subtract from the current time to report durations. Before init
 * every event is dropped, because send and onUser both check for the generator.
 */
package com.lorlaren.analyticslib;

import android.content.Context;

import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.analyticslib.util.SPUtilLoginTime;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计入口（单例）。init 之前的事件不记录。
 */
public class AnalyzeAgent {
    private static AnalyzeAgent instance;

    private Context context;
    private GenerateAnalyzeData generateAnalyzeData;
    private long appStartTime;
    private long pageStartTime;

    private AnalyzeAgent() {
    }

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized AnalyzeAgent getInstance() {
        if (instance == null) {
            instance = new AnalyzeAgent();
        }
        return instance;
    }

    public void init(AnalyzelibConfiguration configuration, GenerateAnalyzeData.OnSendEventDataListenr listener) {
        context = configuration.getContext();
        // Calling init again replaces both the context and the generator. resendFailed runs right
        // after the new generator is built, on every init.
        generateAnalyzeData = new GenerateAnalyzeData(configuration, listener);
        generateAnalyzeData.resendFailed();
    }

    public void onAppStart() {
        appStartTime = System.currentTimeMillis();
        send("__sys_app_start", "", null);
    }

    public void onAppEnd() {
        Map<String, Object> data = new HashMap<>();
        // Measured from the last onAppStart. Before any onAppStart, appStartTime is 0 and the
        // duration equals the current epoch milliseconds.
        data.put("duration", System.currentTimeMillis() - appStartTime);
        send("__sys_app_end", "", data);
    }

    /**
     * 记下页面开始时间，下一次 onPageEnd 计算停留时长
     */
    public void onPageStart() {
        pageStartTime = System.currentTimeMillis();
    }

    public void onPageEnd(String pageId, AnalyEventMap data) {
        onPageEnd(pageId, null, data);
    }

    public void onPageEnd(String pageId, String title, AnalyEventMap data) {
        // Works on a copy, so adding title, start_time and duration never changes the caller's
        // map. Null data gives an empty map.
        Map<String, Object> pageData = copy(data);
        if (title != null) {
            pageData.put("title", title);
        }
        pageData.put("start_time", pageStartTime);
        // Uses whichever onPageStart ran last, so a page ended without its own onPageStart reports
        // the time since the previous page began.
        pageData.put("duration", System.currentTimeMillis() - pageStartTime);
        send("__sys_page_view", pageId, pageData);
    }

    public void onCustomEvent(String eventId, String pageId, AnalyEventMap data) {
        send(eventId, pageId, copy(data));
    }

    public void onCustomPageAction(String pageId, String action) {
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        send("__sys_page_action", pageId, data);
    }

    public void onLocation(String longitude, String latitude, String type) {
        Map<String, Object> data = new HashMap<>();
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        // The given type serves as the event id, and the page id is empty.
        send(type, "", data);
    }

    public void onUpdataPageData(String pageId, AnalyEventMap data) {
        send("__sys_page_data", pageId, copy(data));
    }

    public void onRecordClueEvent(String pageId, AnalyEventMap data) {
        send("__sys_record_clue", pageId, copy(data));
    }

    public void onUserRegister(String channel, String userId, String phone) {
        onUser("__sys_user_register", channel, userId, "phone", phone);
    }

    public void onUserLogin(String channel, String userId, String loginName) {
        onUser("__sys_user_login", channel, userId, "login_name", loginName);
    }

    public void onUserLogout(String channel, String userId, String loginName) {
        onUser("__sys_user_logout", channel, userId, "login_name", loginName);
    }

    /**
     * 用户切换时记下时间，之后的事件都带上它
     */
    private void onUser(String eventId, String channel, String userId, String key, String value) {
        if (generateAnalyzeData == null) {
            return;
        }
        // The login time is saved before the event is sent, for register, login and logout alike.
        SPUtilLoginTime.putLoginTime(context, String.valueOf(System.currentTimeMillis()));
        Map<String, Object> data = new HashMap<>();
        data.put("login_channel", channel);
        data.put("login_user_id", userId);
        // key is "phone" for register and "login_name" for login and logout.
        data.put(key, value);
        send(eventId, "", data);
    }

    private Map<String, Object> copy(AnalyEventMap data) {
        // A shallow copy: the map is new, but its values are the same objects.
        return data == null ? new HashMap<String, Object>() : new HashMap<>(data.getMap());
    }

    private void send(String eventId, String pageId, Map<String, ?> data) {
        if (generateAnalyzeData != null) {
            generateAnalyzeData.sendEvent(eventId, pageId, data);
        }
    }
}
