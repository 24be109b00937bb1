/*
 * Shows app dialogs from static helpers that share one Dialog slot, so this class tracks at most
 * one dialog at a time. Every show method first dismisses and forgets whatever dialog is in the
 * slot. It then builds a new Dialog with the loading_dialog style and replaces the window
 * background. It fills the dialog with an inflated or caller-supplied view sized to match its
 * parent, wires any buttons or list rows to a listener, and shows it. Button handlers close the
 * dialog through dismissDialog, which also empties the slot, and isShowing reads that slot. Any
 * exception raised while building or showing is logged and swallowed, so callers never see it.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignApplyActivity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class AlertDialogUtil.
 */
public class AlertDialogUtil {

    /**
     * The alert dialog.
     */
    private static Dialog alertDialog;

    /**
     * The down timer.
     */
    private static CustomCountDownTimer downTimer;

    /**
     * Dismiss dialog.
     */
    public static void dismissDialog() {
        // The slot is cleared whether or not the dialog was still on screen, so later calls never
        // act on a dialog that has already closed.
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
            alertDialog = null;
        } catch (Exception e) {
            // Every catch in this class logs under this same tag with only the exception's
            // toString, so no stack trace is kept.
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Checks if is showing.
     *
     * @return true, if is showing
     */
    public static boolean isShowing() {
        // A null slot means no dialog from this class is open. A dialog cancelled with the back
        // key stays in the slot, so the second check is still needed.
        if (alertDialog == null) {
            return false;
        }
        return alertDialog.isShowing();
    }

    /**
     * Show custom view dialog.
     *
     * @param context  the context
     * @param vwDialog the vw dialog
     */
    public static void showCustomViewDialog(final Context context, final View vwDialog) {
        try {
            // The old dialog is closed before the view is reparented, because the passed view may
            // still be the content of that dialog.
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            // A view can have only one parent, and adding one that is still attached elsewhere
            // throws. Detaching it first lets the same view be shown again; the cast assumes the
            // parent is a ViewGroup.
            ViewParent parent = vwDialog.getParent();
            if (parent != null) {
                ((ViewGroup) vwDialog.getParent()).removeView(vwDialog);
            }
            // The slot was emptied above, so this branch runs on every call.
            if (alertDialog == null) {
                alertDialog = new Dialog(context, R.style.loading_dialog);
                // An eight-digit hex color with alpha 00 parses to a fully transparent window
                // background.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                // A cancelled dialog closes without going through dismissDialog, so the slot keeps
                // the closed dialog until the next show or dismissDialog call.
                alertDialog.setCancelable(true);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Show loading dialog.
     *
     * @param activity   the activity
     * @param strTitle   the str title
     * @param strContent the str content
     * @param listener   the listener
     */
    public static void showLoadingDialog(final Activity activity, final String strTitle, final String strContent,
                                         final OnClickListener listener) {
        // Same reset as the other show methods: the previous dialog is closed and forgotten before
        // a new one is built.
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (alertDialog == null) {

                // Inflating with a null parent gives a detached view tree, which setContentView
                // then hosts.
                View vwDialog = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
                alertDialog = new Dialog(activity, R.style.loading_dialog);
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
                alertDialog.setCancelable(true);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                TextView txtTitle = (TextView) vwDialog.findViewById(R.id.dialog_title);
                TextView txtContent = (TextView) vwDialog.findViewById(R.id.dialog_content);
                // Unlike the two-button variants, this one leaves both button labels as the layout
                // defines them.
                TextView btnRight = (TextView) vwDialog.findViewById(R.id.dialog_right_btn);
                TextView btnLeft = (TextView) vwDialog.findViewById(R.id.dialog_left_btn);
                // The title test uses TextUtils.isEmpty, but the content test uses isNotBlank. So
                // a title of " " is still shown as a blank line, while whitespace-only content is
                // never made visible and keeps the layout's own visibility.
                if (TextUtils.isEmpty(strTitle)) {
                    txtTitle.setVisibility(View.GONE);
                } else {
                    txtTitle.setText(strTitle);
                }
                if(StringUtils.isNotBlank(strContent)){
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(strContent);
                }
                // The listener may be null. dismissDialog runs before the callback, so a dialog
                // opened from the callback through this class stays visible.
                btnRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AlertDialogUtil.dismissDialog();
                        if (listener != null) {
                            listener.onRightButtonClickListener();
                        }
                    }
                });
                btnLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AlertDialogUtil.dismissDialog();
                        if (listener != null) {
                            listener.onLeftButtonClickListener();
                        }
                    }
                });
            }
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Show multi item dialog.
     *
     * @param activity   the activity
     * @param strTitle   the str title
     * @param strContent the str content
     * @param itemList   the item list
     * @param listener   the listener
     */
    public static void showMultiItemDialog(final Activity activity, final String strTitle, final String strContent, final ArrayList<String> itemList,
                                           final OnItemClickListener listener) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (alertDialog == null) {
                // Built like the button dialogs, but the caller's strings become rows of a list
                // instead of buttons.
                View vwDialog = LayoutInflater.from(activity).inflate(R.layout.alert_multi_item_dialog, null);
                alertDialog = new Dialog(activity, R.style.loading_dialog);
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
                // Row taps do not close this dialog, so apart from the back key the listener has
                // to call dismissDialog to close it.
                alertDialog.setCancelable(true);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                TextView txtTitle = (TextView) vwDialog.findViewById(R.id.dialog_title);
                TextView txtContent = (TextView) vwDialog.findViewById(R.id.dialog_content);
                ListView listView = (ListView) vwDialog.findViewById(R.id.dialog_listview);
                // ArrayAdapter keeps the given list itself, so rows reflect itemList as it stands
                // when the list draws. Later changes appear only once the adapter is notified.
                listView.setAdapter(new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,itemList));

                if (TextUtils.isEmpty(strTitle)) {
                    txtTitle.setVisibility(View.GONE);
                } else {
                    txtTitle.setText(strTitle);
                }
                if(StringUtils.isNotBlank(strContent)){
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(strContent);
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position is the tapped row's index in itemList, for example 0 for its
                        // first string.
                        listener.onItemClick(position);
                    }
                });
            }
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Show one button dialog.
     *
     * @param activity   the activity
     * @param strTitle   the str title
     * @param strContent the str content
     * @param listener   the listener
     */
    public static void showOneButtonDialog(final Activity activity, final String strTitle, final String strContent,
                                           final OnClickListener listener) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (alertDialog == null) {

                // Only the left button exists here. It is labelled with the ok string and reports
                // through onLeftButtonClickListener, so onRightButtonClickListener is never called
                // from this dialog.
                View vwDialog = LayoutInflater.from(activity).inflate(R.layout.alert_one_btn_dialog, null);
                alertDialog = new Dialog(activity, R.style.loading_dialog);
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
                alertDialog.setCancelable(true);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                TextView txtTitle = (TextView) vwDialog.findViewById(R.id.dialog_title);
                TextView txtContent = (TextView) vwDialog.findViewById(R.id.dialog_content);
                TextView btnLeft = (TextView) vwDialog.findViewById(R.id.dialog_left_btn);
                btnLeft.setText(activity.getString(R.string.ok));
                if (TextUtils.isEmpty(strTitle)) {
                    txtTitle.setVisibility(View.GONE);
                } else {
                    txtTitle.setText(strTitle);
                }
                if(StringUtils.isNotBlank(strContent)){
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(strContent);
                }
                btnLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The callback runs before dismissDialog, the reverse of the loading
                        // dialog. A dialog that the callback opens through this class takes the
                        // slot and is then closed by the dismiss that follows.
                        if (listener != null) {
                            listener.onLeftButtonClickListener();
                        }
                        AlertDialogUtil.dismissDialog();
                    }
                });
            }
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Show two button dialog.
     *
     * @param activity   the activity
     * @param strTitle   the str title
     * @param strContent the str content
     * @param listener   the listener
     */
    public static void showTwoButtonDialog(final Activity activity, final String strTitle, final String strContent,
                                           final OnClickListener listener) {
        // The left button carries the ok string and the right button the cancel string. A tap on
        // ok therefore arrives as onLeftButtonClickListener and a tap on cancel as
        // onRightButtonClickListener.
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (alertDialog == null) {

                View vwDialog = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
                alertDialog = new Dialog(activity, R.style.loading_dialog);
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
                alertDialog.setCancelable(true);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                TextView txtTitle = (TextView) vwDialog.findViewById(R.id.dialog_title);
                TextView txtContent = (TextView) vwDialog.findViewById(R.id.dialog_content);
                TextView btnLeft = (TextView) vwDialog.findViewById(R.id.dialog_left_btn);
                TextView btnRight = (TextView) vwDialog.findViewById(R.id.dialog_right_btn);
                btnLeft.setText(activity.getString(R.string.ok));
                btnRight.setText(activity.getString(R.string.cancel));
                if (TextUtils.isEmpty(strTitle)) {
                    txtTitle.setVisibility(View.GONE);
                } else {
                    txtTitle.setText(strTitle);
                }
                if(StringUtils.isNotBlank(strContent)){
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(strContent);
                }
                btnLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // As in the one-button dialog, the callback runs before the slot is
                        // cleared, so the dialog is still tracked while the listener executes.
                        if (listener != null) {
                            listener.onLeftButtonClickListener();
                        }
                        AlertDialogUtil.dismissDialog();
                    }
                });
                btnRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (listener != null) {
                            listener.onRightButtonClickListener();
                        }
                        AlertDialogUtil.dismissDialog();
                    }
                });
            }
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Same as the ok/cancel variant, but the caller picks both labels. button1 goes on the left
     * button, which fires onLeftButtonClickListener, and button2 on the right button, which fires
     * onRightButtonClickListener.
     */
    public static void showTwoButtonDialog(final Activity activity, final String strTitle, final String strContent,
                                           final String button1,final String button2,final OnClickListener listener) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (alertDialog == null) {

                View vwDialog = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
                alertDialog = new Dialog(activity, R.style.loading_dialog);
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
                alertDialog.setCancelable(true);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                TextView txtTitle = (TextView) vwDialog.findViewById(R.id.dialog_title);
                TextView txtContent = (TextView) vwDialog.findViewById(R.id.dialog_content);
                TextView btnLeft = (TextView) vwDialog.findViewById(R.id.dialog_left_btn);
                TextView btnRight = (TextView) vwDialog.findViewById(R.id.dialog_right_btn);
                // No null check is made on either label; whatever text is passed replaces the
                // layout's label.
                btnLeft.setText(button1);
                btnRight.setText(button2);
                if (TextUtils.isEmpty(strTitle)) {
                    txtTitle.setVisibility(View.GONE);
                } else {
                    txtTitle.setText(strTitle);
                }
                if(StringUtils.isNotBlank(strContent)){
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(strContent);
                }
                btnLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (listener != null) {
                            listener.onLeftButtonClickListener();
                        }
                        AlertDialogUtil.dismissDialog();
                    }
                });
                btnRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (listener != null) {
                            listener.onRightButtonClickListener();
                        }
                        AlertDialogUtil.dismissDialog();
                    }
                });
            }
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Show with custom view.
     *
     * @param activity    the activity
     * @param vwDialog    the vw dialog
     * @param gravityType the gravity type
     */
    public static void showWithCustomView(final Activity activity, final View vwDialog, int gravityType) {
        // As in showCustomViewDialog, the view is detached from any earlier parent first, so the
        // same view can be shown again.
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            ViewParent parent = vwDialog.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(vwDialog);
            }
            // No cancelable flag is set here, so the Dialog default applies and the back key can
            // still close it.
            if (alertDialog == null) {
                alertDialog = new Dialog(activity, R.style.loading_dialog);
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
                alertDialog.setContentView(vwDialog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                Window window = alertDialog.getWindow();
                // gravityType takes Gravity constants, for example Gravity.BOTTOM, and places the
                // window on the screen before the bottom-sheet style animation plays.
                window.setGravity(gravityType);
                window.setWindowAnimations(R.style.BottomDialog_Animation);
                // Zeroing the decor view padding removes any inset the window style adds, so with
                // width and height set to MATCH_PARENT the custom view spans the whole window.
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                window.setAttributes(lp);
            }
            // The dismiss listener is attached outside the build block, so it is set on every
            // call. Whenever this dialog closes, by button, back key or dismissDialog, the soft
            // keyboard is hidden; NewFreeDesignApplyActivity uses its own helper for this.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (activity instanceof NewFreeDesignApplyActivity) {
                        ActivityUtil.hideSoftForActivity(activity);
                    } else {
                        ActivityUtil.hideSoft(activity);
                    }

                }
            });
            alertDialog.show();
        } catch (Exception e) {
            JLog.e("ProgressDialogUtil", e.toString());
        }
    }

    /**
     * Listener for the dialog's left and right buttons.
     */
    public interface OnClickListener {

        /**
         * On left button click listener.
         */
        void onLeftButtonClickListener();

        /**
         * On right button click listener.
         */
        void onRightButtonClickListener();
    }

    /**
     * index is the tapped row's position in the list given to showMultiItemDialog.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Listener for point pay actions.
     */
    public interface OnPointPayClickListener {

        /**
         * On point pay click.
         *
         * @param strPhone the str phone
         */
        void onPointPayClick(String strPhone);

        /**
         * On cancel.
         */
        void onCancel();
    }

    /**
     * 倒计时<button></button>.<br/>
     * <p>
     * 创建CustomCountDownTimer，设置范围，显示效果及倒计时效果实现.
     *
     */
    private static class CustomCountDownTimer extends CountDownTimer {

        /**
         * The btn regain code.
         */
        private final TextView btnRegainCode;

        /**
         * The text count down.
         */
        private final TextView textCountDown;

        /**
         * Instantiates a new custom count down timer.
         *
         * @param startTime    倒计时
         * @param interval     计时间隔
         * @param btnRegain    按钮
         * @param txtCountDown 显示文本
         */
        public CustomCountDownTimer(long startTime, long interval, TextView btnRegain, TextView txtCountDown) {
            // Building the timer already swaps the button for the countdown text, before start is
            // ever called; onFinish swaps them back.
            super(startTime, interval);
            this.btnRegainCode = btnRegain;
            this.textCountDown = txtCountDown;
            // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift
            // while the two views take turns.
            this.btnRegainCode.setVisibility(View.INVISIBLE);
            this.textCountDown.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            this.textCountDown.setVisibility(View.INVISIBLE);
            this.btnRegainCode.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long untilFinish) {
            // untilFinish is in milliseconds, and integer division drops the remainder. So 59999
            // ms shows 59s and anything under 1000 ms shows 0s.
            textCountDown.setText((untilFinish / 1000) + "s");
        }
    }

}
