/*
 * Text label for a single image tag, drawn as white 13-size text with a black shadow and fixed
 * padding of 12dp on the sides and 4dp top and bottom. It also stores the DIRECTION that callers
 * assign through the ITagView interface.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TagTextView extends AppCompatTextView implements ITagView {

    /**
     * Stays null until setDirection is called; the view itself never reads it.
     */
    private DIRECTION mDirection;

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain into this one, so every instance gets the same styling
     * whatever attributes are passed.
     */
    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(Color.WHITE);
        setTextSize(13);
        setShadowLayer(7, 0, 0, Color.BLACK);
        int startEndPadding = DipConvertUtils.dip2px(getContext(), 12f);
        int topBottomPadding = DipConvertUtils.dip2px(getContext(), 4f);
        setPadding(startEndPadding, topBottomPadding, startEndPadding, topBottomPadding);
    }

    @Override
    public DIRECTION getDirection() {
        return mDirection;
    }

    @Override
    public void setDirection(DIRECTION direction) {
        this.mDirection = direction;
    }
}
