/*
 * Creates image files together with any missing parent folders, and saves a remote image into the
 * public Pictures folder. saveImage picks a file name and creates the empty target file. It then
 * hands the URL and file to DownloadBiz, whose callback reports the outcome through a toast posted
 * to the UI thread.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.callbacks.FileDownloadCallback;
import com.android.jiajuol.commonlib.biz.newBiz.DownloadBiz;
import com.android.jiajuol.commonlib.pages.views.ToastView;

import java.io.File;
import java.io.IOException;

/**
 * Image files on the device: creating a file with its folders, and saving a photo into the
 * gallery.
 */
public class ImageFileUtil {

    public static void createNewFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // mkdirs creates the whole missing chain. Its result is not checked, so a folder that
        // cannot be made shows up as an IOException from createNewFile.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file is left as it is, content included.
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * Downloads the photo into Pictures/<app name> and tells the user how it went.
     */
    public static void saveImage(final Activity activity, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A last segment without a dot is treated as having no usable name. "/img/x.png" keeps
        // "x.png", while "/img/x" becomes the current milliseconds plus ".jpg".
        if (name == null || !name.contains(".")) {
            name = System.currentTimeMillis() + ".jpg";
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RunTimeConstant.APP_NAME);
        final File target = new File(dir, name);
        try {
            createNewFile(target.getAbsolutePath());
        } catch (IOException e) {
            // The failure is only logged; the download still starts with the same target.
            JLog.e("ImageFileUtil", e.toString());
        }
        DownloadBiz.getInstance(activity).downloadFile(url, target, new FileDownloadCallback() {
            @Override
            public void onDone() {
                show(activity, activity.getString(R.string.save_image_success));
            }

            @Override
            public void onFailure() {
                show(activity, activity.getString(R.string.save_image_failed));
            }
        });
    }

    private static void show(final Activity activity, final String message) {
        // Posting to the UI thread lets the toast show whichever thread runs the callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastView.showAutoDismiss(activity, message);
            }
        });
    }
}
