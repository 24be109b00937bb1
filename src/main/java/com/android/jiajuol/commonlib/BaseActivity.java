package com.android.jiajuol.commonlib;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens: each names its page for the analytics calls it makes and may tint
 * the status bar to its head bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = BaseActivity.class.getSimpleName();

    protected abstract String getPageId();

    /**
     * The page a touch lands on; screens that host tabs answer with the shown tab's page.
     */
    protected String getPageIdForTouchDown() {
        return getPageId();
    }

    protected void setStatusBar(int colorRes) {
        // setStatusBarColor exists only from Lollipop (API 21), so older systems keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the window does not draw the status bar background, and the color
            // set next would not show.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }
}
