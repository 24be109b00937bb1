package com.android.jiajuol.commonlib.pages.tagImage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.jiajuol.commonlib.biz.dtos.ProductsBean;
import com.android.jiajuol.commonlib.pages.views.photoView.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A zoomable photo with one TagViewGroup per product on top. A product's percent_x and percent_y
 * place its circle as fractions of the photo as shown; each group carries its ProductsBean as the
 * view tag.
 */
public class TagImageView extends FrameLayout {

    /**
     * Always child 0; tag groups are children 1 and up, which every loop here relies on.
     */
    private PhotoView mImageView;
    private TagViewGroup.OnTagGroupClickListener mTagGroupClickListener;
    // the photo's shown size and its offset in this view
    private int mWidth, mHeight, mTop, mLeft;

    public TagImageView(Context context) {
        this(context, null);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new PhotoView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PhotoView getmImageView() {
        return mImageView;
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, mImageView);
    }

    public void setTagGroupClickListener(TagViewGroup.OnTagGroupClickListener listener) {
        mTagGroupClickListener = listener;
        for (int i = 1; i < getChildCount(); i++) {
            ((TagViewGroup) getChildAt(i)).setOnTagGroupClickListener(listener);
        }
    }

    /**
     * Replaces the tags; width and height are the photo's size when shown fitted into this view.
     */
    public void setTagList(List<ProductsBean> products, int width, int height) {
        // Keeps the photo at index 0 and drops every old group.
        removeViews(1, getChildCount() - 1);
        if (products != null) {
            for (ProductsBean product : products) {
                TagViewGroup group = new TagViewGroup(getContext());
                // Tags on the right half of the photo point left so they stay on it; exactly 0.5
                // points right.
                group.addTag(product.getName(), product.getPercent_x() > 0.5f ? DIRECTION.LEFT_CENTER : DIRECTION.RIGHT_CENTER);
                // onLayout reads the product back from this tag, so it must not be replaced.
                group.setTag(product);
                group.setOnTagGroupClickListener(mTagGroupClickListener);
                addView(group, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // Centres the photo in this view: a 600x400 photo in a 1080x1000 view sits at top 300,
        // left 240.
        setTagSize(width, height, (getHeight() - height) / 2, (getWidth() - width) / 2);
    }

    /**
     * Moves the tags onto the photo as it is drawn now (size and top-left corner in this view).
     */
    public void setTagSize(int width, int height, int top, int left) {
        mWidth = width;
        mHeight = height;
        mTop = top;
        mLeft = left;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 1; i < getChildCount(); i++) {
            TagViewGroup group = (TagViewGroup) getChildAt(i);
            ProductsBean product = (ProductsBean) group.getTag();
            // x puts the circle's centre, not the group's edge, on the tagged point; y centres the
            // group vertically on it.
            int x = mLeft + (int) (product.getPercent_x() * mWidth) - group.getCircleX();
            int y = mTop + (int) (product.getPercent_y() * mHeight) - group.getMeasuredHeight() / 2;
            group.layout(x, y, x + group.getMeasuredWidth(), y + group.getMeasuredHeight());
        }
    }
}
