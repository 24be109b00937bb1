/*
 * Draws a tag marker: a circle with its text tags on one side of it, and turns taps into listener
 * calls. onMeasure sizes the group to the circle, a gap and the widest tag. onLayout and onDraw
 * both use hasLeftTag to put the tags and the circle at opposite ends. getCircleX lets
 * TagImageView line the circle's centre up with the tagged point. A GestureDetector decides
 * whether a tap hit a tag or the circle, and it also reports long presses.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tag on a photo: a white circle at the tagged point and its tags beside it, on the side
 * their direction names (LEFT_* to the left of the circle, the others to the right).
 */
public class TagViewGroup extends ViewGroup {

    private final int mRadius;
    private final int mGap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private OnTagGroupClickListener mListener;

    public TagViewGroup(Context context) {
        super(context);
        // ViewGroup skips onDraw by default; without this the circle would not be drawn.
        setWillNotDraw(false);
        mRadius = DipConvertUtils.dip2px(context, 6);
        mGap = DipConvertUtils.dip2px(context, 4);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the detector can later report the tap-up
                // and the long press.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener the tap is not consumed.
                if (mListener == null) {
                    return false;
                }
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The event and the child bounds are both in this group's coordinates; the
                    // first tag hit wins, and its child index goes to the listener.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        mListener.onTagClick(TagViewGroup.this, (ITagView) child, i);
                        return true;
                    }
                }
                // A tap on the circle, on the gap or on empty space beside a shorter tag counts as
                // a circle click.
                mListener.onCircleClick(TagViewGroup.this);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPress(TagViewGroup.this);
                }
            }
        });
    }

    /**
     * Adds a tag with this text on the given side of the circle.
     */
    public void addTag(String text, DIRECTION direction) {
        TagTextView tag = new TagTextView(getContext());
        tag.setText(text);
        tag.setDirection(direction);
        addView(tag);
    }

    public void setOnTagGroupClickListener(OnTagGroupClickListener listener) {
        mListener = listener;
    }

    /**
     * Distance from the group's left edge to the circle's centre.
     */
    public int getCircleX() {
        // Example at density 2 (radius 12): with a left tag and a measured width of 132 the centre
        // is at 120; with no left tag it is at 12.
        return hasLeftTag() ? getMeasuredWidth() - mRadius : mRadius;
    }

    private boolean hasLeftTag() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to ITagView, so only tag views may be added; a single LEFT_* tag
            // moves all the tags to the left.
            if (((ITagView) getChildAt(i)).getDirection().name().startsWith("LEFT")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tagsWidth = 0;
        int height = 2 * mRadius;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            tagsWidth = Math.max(tagsWidth, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Example at density 2 (radius 12, gap 8) with tags 100 and 80 wide and 40 tall: the group
        // is 132 by 40.
        setMeasuredDimension(2 * mRadius + mGap + tagsWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // All tags share this x, and each is centred vertically on its own.
            int left = hasLeftTag() ? 0 : 2 * mRadius + mGap;
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(getCircleX(), getHeight() / 2f, mRadius, mPaint);
        // The inner dot is half the radius, drawn in black with 0x66 alpha over the white circle.
        mPaint.setColor(0x66000000);
        canvas.drawCircle(getCircleX(), getHeight() / 2f, mRadius / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result decides whether this group consumes the
        // stream; onDown makes that true from the first event.
        return mGestureDetector.onTouchEvent(event);
    }

    public interface OnTagGroupClickListener {
        void onCircleClick(TagViewGroup group);

        void onTagClick(TagViewGroup group, ITagView tag, int position);

        void onLongPress(TagViewGroup group);
    }
}
