/*
 * The constructor swaps the two views at once, before start is called, and onTick writes whole
 * seconds into the count text.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中显示剩余秒数，结束后显示重新获取按钮
 */
public class CustomCountDownTimer extends CountDownTimer {
    private final TextView btnRegainCode;
    private final TextView textCountDown;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, TextView btnRegain, TextView txtCountDown) {
        super(millisInFuture, countDownInterval);
        this.btnRegainCode = btnRegain;
        this.textCountDown = txtCountDown;
        this.btnRegainCode.setVisibility(View.INVISIBLE);
        this.textCountDown.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        // The reverse of the constructor's swap.
        textCountDown.setVisibility(View.INVISIBLE);
        btnRegainCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds are rounded down: 59,800 ms left shows "59s".
        textCountDown.setText(millisUntilFinished / 1000 + "s");
    }
}
