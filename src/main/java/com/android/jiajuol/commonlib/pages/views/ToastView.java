/*
 * Shows short toasts near the bottom of the screen from a custom layout, keeping the last one in a
 * static field so each new toast first cancels the previous one. The network variant turns known
 * exception types into fixed messages.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.android.jiajuol.commonlib.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ToastView {

    private static Toast mToast;

    public static void closeToastIfShowing() {
        if (null != mToast) {
            mToast.cancel();
        }
    }

    public static void showAutoDismiss(Context context, String msg) {
        // Runs before the null-context check, so a call with a null context still dismisses the
        // current toast.
        closeToastIfShowing();
        if (context == null) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.toast_bottom, null);
        TextView text = (TextView) view.findViewById(R.id.toast_text);
        text.setText(msg);
        mToast = new Toast(context);
        // Offsets the toast 200 pixels up from the bottom edge, horizontally centered.
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 200);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(view);
        mToast.show();
    }

    public static void showNetWorkExceptionAutoDissmiss(Context context, Throwable throwable) {
        String msg = "";
        // Checked in order, so a subclass of one of these types gets that type's message; anything
        // else shows its own message.
        if (throwable instanceof SocketTimeoutException) {
            msg = "网络请求超时";
        } else if (throwable instanceof ConnectException) {
            msg = "网络连接错误，请检查网络后再试";
        } else if (throwable instanceof JSONException) {
            msg = "解析异常，请稍后再试";
        } else {
            msg = throwable.getMessage();
        }

        showAutoDismiss(context, msg);
    }

}
