/*
 * Static helpers that ask the system InputMethodManager to hide, show or toggle the soft keyboard,
 * and to report whether a view is the keyboard's current target. Each call fetches the manager
 * from the given Context; several calls store it in a static field that is overwritten on each
 * call and not read anywhere else here.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入法工具类
 * */
public class InputMethodUtils {

    private static InputMethodManager imm;

    /**
     * 隐藏输入法
     * */
    public static void hide(Context context) {
        // The context must be an Activity or the cast fails. peekDecorView returns null before the
        // window's decor exists, and a decor not attached to a window has no token; in either case
        // nothing is hidden.
        View decorView = ((Activity) context).getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null) {
            IBinder windowToken = decorView.getWindowToken();
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * 判断输入法窗口是否弹出
     * */
    public static boolean isShow(Context context, View view) {
        Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        System.out.println(systemService);

        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The value returned is isActive, true when the view is the input method's current target.
        boolean active = manager.isActive(view);

        List<InputMethodInfo> inputMethodList = manager.getEnabledInputMethodList();
        int size = inputMethodList.size();
        int i = 0;
        for(; i < size; i++){
            InputMethodInfo ime = inputMethodList.get(i);
            String id = ime.getId();
            String defaultId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            if(id.equals(defaultId)){
                break;
            }
        }

        //默认输入法的下标是i
        return active;
    }
    /**
     * 显示输入法
     * */
    public static void show(Context context, View view) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the keyboard to stay open until it is hidden explicitly, even if the
        // user leaves the view.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 延迟300毫秒后显示系统键盘
     * */
    public static void showSoftInputFromWindow(final Context context, final EditText editText) {
        // Each call starts a new Timer thread. The task runs once on that thread, not the UI
        // thread, after the 300 ms delay, which gives the EditText time to be laid out and focused
        // first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * 切换输入法（显示和隐藏切换）
     * */
    public static void toggle(Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the toggle hides the keyboard, HIDE_NOT_ALWAYS lets a keyboard forced open with
        // SHOW_FORCED, as in show, stay up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
