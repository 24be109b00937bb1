/*
 * Avatar crop screen started for a result with a source image path. onCreate decodes the image
 * with loadBitmap into a ClipImageView, and the confirm button crops the framed square and writes
 * it to a cache file through saveClip. A load or save failure shows a toast and ends the screen
 * with RESULT_CANCELED.
 */
package com.android.jiajuol.commonlib.pages.mine.avatorselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：确定后把裁剪框内的图片存为文件，以extra "crop_image"返回路径；取消返回RESULT_CANCELED
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_IMAGE_PATH = "image_path";
    private ClipImageView clipImageView;
    private View btnCancel;
    private View btnConfirm;

    public static void startActivity(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        // requestCode comes back in the caller's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        clipImageView = (ClipImageView) findViewById(R.id.clip_image_view);
        btnCancel = findViewById(R.id.tv_clip_cancel);
        btnConfirm = findViewById(R.id.tv_clip_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        Bitmap bitmap = loadBitmap(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        // A missing or undecodable image ends the screen at once instead of showing an empty
        // frame.
        if (bitmap == null) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.clip_image_failed));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        clipImageView.setImageBitmap(bitmap);
    }

    /**
     * 按屏幕宽度的两倍取样读入图片，路径为空或读不出时返回null
     */
    private Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int target = getResources().getDisplayMetrics().widthPixels * 2;
        int sample = 1;
        // Doubles the power-of-two sample while the halved longest side still reaches target. A
        // 1080 px screen gives target 2160: a 9000 px side moves to 2, then to 4 (2250 ≥ 2160),
        // and stops because 1125 < 2160. A failed bounds read leaves the sizes at -1, and target 0
        // ends the loop at once.
        while (target > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnConfirm) {
            // clip() may return null, which saveClip turns into a failure.
            String path = saveClip(clipImageView.clip());
            if (path == null) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.clip_image_failed));
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra("crop_image", path);
                setResult(RESULT_OK, data);
            }
            // finish runs in both outcomes, so the caller always gets a result.
            finish();
        }
    }

    private String saveClip(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Falls back to the internal cache when there is no external cache directory; the
        // timestamp gives each crop its own file name.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
            return null;
        } finally {
            // The stream is closed even after a failed compress; an error on close is only logged,
            // and the path already returned still stands.
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * 裁剪页不做页面统计
     */
    @Override
    protected String getPageId() {
        return null;
    }
}
