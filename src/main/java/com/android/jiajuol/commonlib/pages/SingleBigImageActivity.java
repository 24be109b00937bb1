/*
 * Full-screen viewer for one image URL passed as an Intent extra. startActivity packs the URL
 * under IMAGE_URL, and onCreate reads it back and loads it into a zoomable PhotoView. A tap on the
 * photo closes the screen.
 */
package com.android.jiajuol.commonlib.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoView;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoViewAttacher;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;

/**
 * 单张大图（头像等），可缩放，点击关闭
 */
public class SingleBigImageActivity extends BaseActivity {

    private static final String IMAGE_URL = "image_url";

    public static void startActivity(Context context, String imageUrl) {
        Intent intent = new Intent(context, SingleBigImageActivity.class);
        intent.putExtra(IMAGE_URL, imageUrl);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_big_image);
        PhotoView photoView = (PhotoView) findViewById(R.id.iv_big_image);
        // Both tap callbacks finish the activity, whichever one PhotoViewAttacher fires, so
        // zooming stays the only gesture that keeps the screen open.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            @Override
            public void onClickPhoto(ImageView imageView) {
                finish();
            }
        });
        // The mipmap passed to ImageLoaderManager is its default image for this view; the URL
        // comes from the same extra key startActivity wrote.
        new ImageLoaderManager(R.mipmap.big_page_default).show(getIntent().getStringExtra(IMAGE_URL), photoView);
    }
}
