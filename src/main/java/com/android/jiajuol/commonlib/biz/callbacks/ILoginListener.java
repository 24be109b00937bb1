/*
 * Neither callback carries a reason, only which outcome happened.
 */
package com.android.jiajuol.commonlib.biz.callbacks;

/**
 * 第三方登录失败或取消的回调
 */
public interface ILoginListener {
    void onFailed();

    void onCancled();
}
