/*
 * Web page screen whose goMain opens the main activity and then finishes itself.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.content.Intent;

import com.android.jiajuol.commonlib.pages.WebViewBaseActivity;

/**
 * 网页页面
 */
public class WebViewActivity extends WebViewBaseActivity {

    /**
     * 进入主页面
     */
    @Override
    public void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
