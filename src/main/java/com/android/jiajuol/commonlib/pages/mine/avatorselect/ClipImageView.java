/*
 * Square crop view in which one Matrix places the bitmap. onSizeChanged sizes the frame and gives
 * the first fit, and drag and pinch gestures change the matrix. keepFrameCovered corrects it after
 * every change. onDraw paints the bitmap, a dim mask and a border, and clip() replays the same
 * matrix onto a bitmap the size of the frame.
 */
package com.android.jiajuol.commonlib.pages.mine.avatorselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 头像裁剪视图：中间一个正方形裁剪框，图片可拖动和双指缩放，始终铺满裁剪框
 */
public class ClipImageView extends View {
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX, lastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' midpoint; the covering check may then enlarge or shift
                // the result.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side is 80% of the shorter dimension: a 1000×1600 view gets an 800 px frame from
        // (100, 400) to (900, 1200).
        float side = Math.min(w, h) * 0.8f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // The first fit happens only here, so the bitmap must be set before the view is first
        // sized, as ClipImageActivity does in onCreate.
        if (bitmap != null) {
            // 初始时图片以最小比例铺满裁剪框并居中
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            // A 400×200 bitmap in that frame scales by max(2, 4) = 4 to 1600×800 and is shifted by
            // (-300, 400) to centre it.
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored while two fingers are down or a pinch runs; lastX/lastY are
                // still updated, so the image does not jump when dragging resumes.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指后以剩下的手指为拖动起点
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    /**
     * 缩放不小于裁剪框，平移不露出裁剪框内的空白
     */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float minScale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
        // A ratio above 1 means the image is narrower or shorter than the frame; it is enlarged
        // about the frame centre and its bounds are remapped.
        if (minScale > 1) {
            matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
        // Once the image is at least frame size, at most one edge per axis can lie inside the
        // frame; a left edge at 150 with the frame at 100 gives dx = -50.
        float dx = rect.left > frame.left ? frame.left - rect.left : rect.right < frame.right ? frame.right - rect.right : 0;
        float dy = rect.top > frame.top ? frame.top - rect.top : rect.bottom < frame.bottom ? frame.bottom - rect.bottom : 0;
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        // 裁剪框外加半透明遮罩
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The inner rectangle winds the other way, so the fill leaves a hole over the frame and
        // only the outside is dimmed.
        mask.addRect(frame, Path.Direction.CCW);
        Paint maskPaint = new Paint();
        maskPaint.setColor(0x99000000);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * 返回裁剪框内的图片，没有图片时返回null
     */
    public Bitmap clip() {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        // The output is in view pixels, not source pixels: an 800 px frame gives an 800×800 bitmap
        // whatever the image's resolution.
        Bitmap result = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Moves the frame's corner to the origin, so drawing with the view's matrix reproduces
        // exactly what lies inside the frame.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }
}
