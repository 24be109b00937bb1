package com.android.jiajuol.commonlib.pages.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 弹窗的GridView
 */
public class PopGridView extends GridView {

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public PopGridView(Context context) {
        super(context);
    }

    public PopGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener all touches go to the base class.
        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(ev);
        }

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // Touches outside of any item are passed to the listener
        int hitPos = pointToPosition((int) ev.getX(), (int) ev.getY());
        // Touches between items still run the base handling, so state stays in step, and the
        // listener decides whether they are consumed.
        if (hitPos == INVALID_POSITION) {
            super.onTouchEvent(ev);
            return mTouchInvalidPosListener.onTouchInvalidPosition(hitPos);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * @param position The touched position.
         * @return Return true to consume this event, false to
         * continue to dispatch this event to other listeners.
         */
        boolean onTouchInvalidPosition(int position);
    }

}
