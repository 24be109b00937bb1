/*
 * Builds an input dialog from a fixed layout. The constructor binds the title, the input field and
 * two buttons, and the setters fill them. Callers set the texts and listeners, show the dialog,
 * and read the typed text with getEditTextString. Neither button dismisses the dialog itself; that
 * is left to the listeners.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

/**
 * 带输入框的对话框：标题、输入框、确定和取消按钮
 */
public class MyDialog extends Dialog {
    private TextView tvTitle;
    private EditText etMessage;
    private TextView btnYes;
    private TextView btnNo;

    public MyDialog(Context context) {
        // setContentView must run before findViewById, or the four lookups find nothing.
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_my_input);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        etMessage = (EditText) findViewById(R.id.et_dialog_message);
        // The confirm action is bound to the left button and the cancel action to the right one.
        btnYes = (TextView) findViewById(R.id.dialog_left_btn);
        btnNo = (TextView) findViewById(R.id.dialog_right_btn);
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it.
     * Only a String argument reaches this version, which updates the layout's own title view.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setHintMessage(String hint) {
        etMessage.setHint(hint);
    }

    public void setMessage(String message) {
        etMessage.setText(message);
        // Puts the cursor after the last character, so typing continues the given text.
        etMessage.setSelection(etMessage.getText().length());
    }

    public String getEditTextString() {
        return etMessage.getText().toString();
    }

    /**
     * Each call replaces the previous click listener and label. With a null listener the button
     * does nothing on click.
     */
    public void setYesOnclickListener(String label, final onYesOnclickListener listener) {
        btnYes.setText(label);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYesClick();
                }
            }
        });
    }

    public void setNoOnclickListener(String label, final onNoOnclickListener listener) {
        btnNo.setText(label);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoClick();
                }
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
