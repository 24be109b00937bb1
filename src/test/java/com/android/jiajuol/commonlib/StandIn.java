package com.android.jiajuol.commonlib;

import android.content.Context;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.DownloadBiz;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.biz.newBiz.NotificationCommonBiz;
import com.android.jiajuol.commonlib.pages.freeapply.LocationforApplyDesignActivity;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshExpandableListView;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.net.OkHttpUtil;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one stand-in backend for the whole run (the app reaches it through the host
 * setting; one for each Robolectric sandbox), and an observer that records what a request delivered.
 */
public final class StandIn {

    /**
     * Started on first use and kept for the rest of the run in this copy of the class.
     */
    private static BackendServer server;

    private StandIn() {
    }

    /**
     * Synchronized so that two callers cannot start two servers. The host property is set on every
     * call, not only the first, because another copy of this class may have set it to its own
     * server since.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start();
            // Set only when this copy starts its server.
            OkHttpUtil.BASE_URL = server.analyticsUrl();
        }
        // a test class in another graphics mode has its own copy of this class and its own server
        System.setProperty(RunTimeConstant.HOST_PROPERTY, server.apiHost());
        return server;
    }

    /**
     * Each test is a new app process, but the biz singletons would outlive it with the last test's
     * context: drop them, as a process end does.
     */
    public static void newProcess() {
        try {
            // Only fields whose type is the class itself are cleared, which is where these
            // singletons keep their instance. A biz singleton not in this list keeps the last
            // test's context. The null target in set works only for static fields.
            for (Class<?> type : new Class<?>[]{LoginBiz.class, MineBiz.class, NotificationCommonBiz.class, DownloadBiz.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Not expected once setAccessible has been called.
            throw new IllegalStateException(e);
        }
    }

    /** The toast a request shows when it cannot connect. */
    public static final String NO_NETWORK = "网络连接错误，请检查网络后再试";

    /**
     * Runs the step with the API host on a closed port, as with no network, and then brings the
     * host back; the biz singletons are dropped on both sides so that they take the host.
     */
    public static void unreachable(Runnable step) {
        String host = RunTimeConstant.HOST;
        // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
        // nothing listens there afterwards and connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            RunTimeConstant.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Dropped here so that singletons built after this point take the closed-port host.
        newProcess();
        try {
            step.run();
        } finally {
            RunTimeConstant.HOST = host;
            newProcess();
        }
    }

    /**
     * Registers a new user with the code the server sent and keeps the login as RegisterActivity
     * does.
     */
    public static LoginResult register(Context context, String phone, String nickname) {
        LoginBiz loginBiz = LoginBiz.getInstance(context);
        Result<BaseResponse> code = new Result<>();
        loginBiz.getTelCode(params("action", "get_tel_code", "phone", phone, "type", "1"), code);
        // Each step must return "1000" before the next runs, so a failed code request stops here
        // rather than at the register call.
        assertEquals("1000", code.await().value.getCode());

        Result<BaseResponse<LoginResult>> registered = new Result<>();
        // The code is read back from the server for this phone and type "1", the same type the
        // code request above sent.
        loginBiz.doRegister(params("action", "user_register", "phone", phone, "passwd", "secret1",
                "telcode", server().telCode(phone, "1"), "nickname", nickname, "device_token", ""), registered);
        assertEquals("1000", registered.await().value.getCode());
        // The login is saved before getUserInfo is called; getUserInfo is given no user argument.
        LoginUtil.saveLoginResult(context, registered.value.getData());

        Result<BaseResponse<UserInfo>> info = new Result<>();
        loginBiz.getUserInfo(info);
        assertEquals("1000", info.await().value.getCode());
        LoginUtil.saveUserInfo(context, info.value.getData());
        return registered.value.getData();
    }

    /**
     * The text of the last toast shown: ToastView puts it in its own layout.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. The cast expects the toast's view to hold a
        // TextView with the id toast_text.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Waits for the city picker's list, opens the province group and taps the city, both counted
     * as the list shows them.
     */
    public static void pickCity(LocationforApplyDesignActivity picker, int province, int city) {
        ExpandableListView list = ((PullToRefreshExpandableListView)
                picker.findViewById(R.id.pull_to_refresh_province_city_expandable)).getRefreshableView();
        // The list is filled asynchronously; expanding before the groups exist would fail.
        await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(province);
        // Flat positions count group headers and the expanded group's children. For example, with
        // only group 0 expanded, its child 2 is at flat position 3. That is why the conversion
        // comes after expandGroup.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(province, city)), 0);
        // Picking a city is expected to finish the picker.
        assertTrue(picker.isFinishing());
    }

    /**
     * Takes alternating keys and values. An odd count throws on the last key, and a repeated key
     * keeps its last value.
     */
    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Runs the main looper until the condition holds or ten seconds have passed.
     */
    public static void await(Condition condition) {
        // The deadline is wall-clock time. Running out does not fail; the caller's next assertion
        // reports it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper. The sleep that follows gives background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean met();
    }

    /**
     * Records what an Observer receives. Only the last onNext value is kept.
     */
    public static class Result<T> implements Observer<T> {
        public T value;
        public Throwable error;
        public boolean completed;

        @Override
        public void onCompleted() {
            completed = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        @Override
        public void onNext(T t) {
            value = t;
        }

        public Result<T> await() {
            StandIn.await(new Condition() {
                @Override
                public boolean met() {
                    // An error also ends the wait. After a timeout neither may be set, so value
                    // can still be null.
                    return completed || error != null;
                }
            });
            return this;
        }
    }
}
