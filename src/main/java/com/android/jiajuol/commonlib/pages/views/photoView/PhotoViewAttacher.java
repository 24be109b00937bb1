/*
 * Turns touches on an ImageView into pinch zoom, drag, double-tap zoom, taps and long presses by
 * editing the matrix the view draws with. update() builds baseMatrix from the drawable and the
 * view's size less padding, and clears suppMatrix. Gesture callbacks change only suppMatrix, then
 * run checkAndDisplayMatrix, which pulls the displayed rect back inside the view and sets base
 * followed by supp on the view. getScale reads suppMatrix alone, so scales run from 1 (the fitted
 * photo) up to maxScale. The touch listener claims each gesture from the parent on down and gives
 * it back when a drag meets an edge.
 */
package com.android.jiajuol.commonlib.pages.views.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 图片缩放、拖动、双击放大、单击和长按，作用于ImageView的矩阵。
 * The base matrix fits the drawable into the view (FIT_CENTER, or CENTER_CROP); the
 * user's zoom and drag go into a second matrix that stays inside the view's bounds.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnMatrixChangedListener {
        /** rect: the drawable's bounds as displayed now. */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** A tap on the photo; x and y are fractions (0..1) of the photo's width and height. */
        void onPhotoTap(View view, float x, float y);

        /** A tap beside the photo. */
        void onClickPhoto(ImageView imageView);
    }

    /**
     * Bounds for getScale, which measures suppMatrix only. A double tap below 1.75 zooms to 1.75,
     * or to maxScale when that is smaller, and from 1.75 or above it returns to 1.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by getDisplayRect and checkAndDisplayMatrix to hold base followed by supp. values is
     * getScale's scratch array.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private float maxScale = 3.0f;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the factor so the resulting scale stays between MIN_SCALE and maxScale.
                // At scale 2.8 with maxScale 3, a factor of 1.2 becomes 3 / 2.8 ≈ 1.071 and lands
                // on 3.
                float factor = Math.max(MIN_SCALE / scale, Math.min(maxScale / scale, detector.getScaleFactor()));
                // Scaling about the focus keeps the point between the fingers still, until the
                // bounds check shifts it.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onTouch feeds scaleDetector first, so a pinch in progress blocks dragging here.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                RectF before = getDisplayRect();
                // distanceX and distanceY are the last move reversed, hence the minus signs. The
                // bounds check may undo part of the shift.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                RectF after = getDisplayRect();
                // at an edge the drag goes to the parent (the pager turns the page, the scroll view scrolls)
                boolean horizontal = Math.abs(distanceX) > Math.abs(distanceY);
                // If the clamp left the edge on the dominant axis unmoved, the photo could not
                // move that way.
                if (before != null && after != null && (horizontal ? before.left == after.left : before.top == after.top)) {
                    requestDisallowIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From scale 1, the target 1.75 gives factor 1.75 about the tap. From scale 2, the
                // target 1 gives factor 0.5, back to the fitted photo.
                float target = getScale() < MID_SCALE ? Math.min(MID_SCALE, maxScale) : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // With rect.left 100 and width 400, a tap at x 200 reports 0.25. Taps outside
                    // the displayed rect go to onClickPhoto.
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    } else {
                        photoTapListener.onClickPhoto(PhotoViewAttacher.this.imageView);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // Takes effect on the next pinch or double tap; the current scale is not clamped here.
        maxScale = maximumScale;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // Refits at once, which also drops the user's zoom.
        update();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Fits the drawable again and drops the user's zoom and drag.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        // Sizes exclude padding, so both matrices work in the content area.
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable of real size, or before layout sizes the view, both matrices stay
        // identity. onLayoutChange calls update again once the size changes.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            float width = d.getIntrinsicWidth();
            float height = d.getIntrinsicHeight();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // The larger ratio fills the view and the overflow is centred. A 200×200 drawable
                // in a 1000×500 area scales by 5 to 1000×1000 and shifts up by 250.
                float scale = Math.max(viewWidth / width, viewHeight / height);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
            } else {
                // Other scale types fit the whole drawable and centre it. The same case scales by
                // 2.5 to 500×500, shifted right by 250.
                baseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
            }
        }
        checkAndDisplayMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Length of the mapped x unit vector, which stays the zoom even if rotation were present.
        // It is relative to baseMatrix, not to drawable pixels.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the intrinsic bounds through base then supp to give where the photo sits now.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the photo inside the view (centred where it is smaller) and shows the matrix. */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // Shifts supp on each axis so the photo fills it or is centred. The rect is then read
            // again so the listener gets the corrected bounds.
            suppMatrix.postTranslate(boundDelta(rect.left, rect.right, imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight()),
                    boundDelta(rect.top, rect.bottom, imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom()));
            rect = getDisplayRect();
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    private static float boundDelta(float start, float end, int viewSize) {
        // A photo no larger than the view is centred: start 0, end 300 in 500 gives 100. A larger
        // photo closes a gap at either edge. Start 20 gives -20. Start -300, end 450 in 500 gives
        // 50.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable, events go on to the view's own handling.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            requestDisallowIntercept(true);
        }
        // Running the scale detector first keeps isInProgress current when onScroll asks.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits, because update drops the user's zoom and a plain relayout
        // should not.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
