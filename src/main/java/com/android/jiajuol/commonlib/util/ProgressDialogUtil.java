/*
 * Shows at most one loading dialog at a time through a static reference that both methods share.
 * showLoadingDialog removes any earlier dialog, inflates a layout with the given string resource
 * as its tip and shows it. dismissLoadingDialog closes the dialog and clears the reference. Both
 * methods log and swallow exceptions, so a failed show leaves no dialog instead of crashing the
 * caller.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

public class ProgressDialogUtil {
    /**
     * Holds a Dialog built from an Activity, so that Activity stays reachable until
     * dismissLoadingDialog clears the reference.
     */
    private static Dialog loadingDialog;

    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    public static void showLoadingDialog(final Activity context, int msgId) {
        try {
            // Any earlier dialog is dismissed and dropped first, so only one is ever on screen.
            if (loadingDialog != null)
                dismissLoadingDialog();
            loadingDialog = null;
            if (loadingDialog == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
                TextView textView = ((TextView) view.findViewById(R.id.tipTextView));
                textView.setText(context.getString(msgId));
                // 创建自定义样式dialog
                loadingDialog = new Dialog(context, R.style.loading_dialog);
                // Closing with Back leaves this static reference set until the next show or
                // dismiss call.
                loadingDialog.setCancelable(true);// 可以用"返回键"取消
                loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
            }
            loadingDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }
}
