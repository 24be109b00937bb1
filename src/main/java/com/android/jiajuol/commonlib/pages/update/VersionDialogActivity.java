/*
 * Offers an app update as a dialog-styled screen. The static startActivity checks the AppInfo and
 * passes its version and download address as intent extras. onCreate shows the version in the
 * title. The left button opens the address with ACTION_VIEW and closes; the right button only
 * closes.
 */
package com.android.jiajuol.commonlib.pages.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.AppInfo;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

/**
 * 版本更新提示
 */
public class VersionDialogActivity extends BaseActivity {

    private static final String VERSION = "version";
    private static final String DOWNLOAD_URL = "download_url";

    /** 每次运行只提示一次 */
    private static boolean offered;

    /**
     * Opens the dialog only when the app info names a version other than the installed one and a
     * download address; otherwise nothing happens.
     */
    public static void startActivity(Context context, AppInfo info) {
        // Versions compare as exact strings, so "1.2" against an installed "1.2.0" counts as new.
        if (offered || TextUtils.isEmpty(info.getVersion()) || info.getVersion().equals(RunTimeConstant.V)
                || TextUtils.isEmpty(info.getDownload_url())) {
            return;
        }
        // Set before the dialog opens, so later calls in this process return early whether or not
        // the user updates.
        offered = true;
        Intent intent = new Intent(context, VersionDialogActivity.class);
        intent.putExtra(VERSION, info.getVersion());
        intent.putExtra(DOWNLOAD_URL, info.getDownload_url());
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(getString(R.string.app_new_version, getIntent().getStringExtra(VERSION)));
        findViewById(R.id.dialog_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read again from the intent on each tap; the system picks the app
                // that views it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(DOWNLOAD_URL))));
                finish();
            }
        });
        findViewById(R.id.dialog_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
