/*
 * Wraps an AppCompatImageView so that a PhotoViewAttacher draws it through the image matrix. The
 * view keeps the MATRIX scale type for itself and hands other scale types, listeners and the
 * maximum scale to the attacher. Each new image makes the attacher fit it afresh. Calls made from
 * the superclass constructor, before the attacher exists, are handled in two ways: a scale type is
 * stored, and images pass through without a refit.
 */
package com.android.jiajuol.commonlib.pages.views.photoView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可缩放的图片：双指缩放、拖动、双击放大（见PhotoViewAttacher）。
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher mAttacher;
    /**
     * Holds a scale type set while the superclass constructor runs, for example from XML, when
     * mAttacher is still null. The field has no initializer, so the value survives, and the
     * constructor hands it on once the attacher exists.
     */
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly, because the override would pass MATRIX to the attacher.
        // ImageView applies the image matrix only under MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
        if (mPendingScaleType != null) {
            mAttacher.setScaleType(mPendingScaleType);
        }
    }

    /** How the photo first fits the view; only CENTER_CROP differs from FIT_CENTER. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher == null) {
            mPendingScaleType = scaleType;
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while the superclass constructor sets an image from XML. Otherwise the new drawable
        // is fitted again and any zoom is dropped.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public void setMaximumScale(float maximumScale) {
        mAttacher.setMaximumScale(maximumScale);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    /** Long presses come from the attacher's gestures. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        mAttacher.setOnLongClickListener(listener);
    }

    /** Back to scale 1, the photo fitted as first shown. */
    public void reset() {
        mAttacher.update();
    }
}
