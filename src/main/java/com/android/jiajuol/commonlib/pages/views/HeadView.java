/*
 * Builds a title bar from the head_view layout: a left image, a title, two right images and a
 * right text, all cached by initView and then configured by callers through show, hide and
 * listener setters. Text color starts from a runtime color resource and can be replaced for both
 * texts at once. The left button finishes the hosting Activity when given no listener, while
 * setCustomView swaps the whole bar content for a caller's view.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class HeadView extends LinearLayout {
    private static final String TAG = HeadView.class.getSimpleName();
    private Context mContext;
    private ImageView mLeft;
    private ImageView mRightImg1;
    private ImageView mRightImg2;
    private TextView mTitle;
    private TextView mRightText;
    private Boolean isSetColor = false;

    public HeadView(Context context) {
        // Passes null attrs to the two-argument constructor so that inflation and initView still
        // run.
        this(context, null);
    }

    /**
     * The one- and two-argument (XML) constructors inflate head_view and set mContext; the
     * three-argument constructor leaves all children null.
     */
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.head_view, this);
        initView();
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        mLeft = (ImageView) this.findViewById(R.id.head_left_img);
        mTitle = (TextView) this.findViewById(R.id.head_text_title);
        mRightImg1 = (ImageView) this.findViewById(R.id.head_right_img1);
        mRightImg2 = (ImageView) this.findViewById(R.id.head_right_img2);
        mRightText = (TextView) this.findViewById(R.id.head_right_text);
        // HEADTEXTCOLOR is used as a color resource id and resolved through getColor, so title and
        // right text start with the same color.
        mTitle.setTextColor(getResources().getColor(RunTimeConstant.HEADTEXTCOLOR));
        mRightText.setTextColor(getResources().getColor(RunTimeConstant.HEADTEXTCOLOR));
    }

    public ImageView getLeftBtn(){
        return mLeft;
    }

    /**
     * Showing the image is a side effect of the getter, so fetching it to attach a listener also
     * reveals it.
     */
    public ImageView getRightOneBtn(){
        mRightImg1.setVisibility(VISIBLE);
        return mRightImg1;
    }

    public ImageView getRightTwoBtn(){
        mRightImg2.setVisibility(VISIBLE);
        return mRightImg2;
    }

    @Override
    public void setBackgroundColor(int color) {
        isSetColor = true;
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        isSetColor = true;
        super.setBackgroundResource(resid);

    }

    public void setCustomView(View customView) {
        // Removing all children also detaches the inflated bar, so the cached image and text
        // fields then point at views no longer shown and their setters have no visible effect.
        this.removeAllViews();
        this.addView(customView);
    }


    /**
     * Replaces any earlier listener on each call; with a null listener the click finishes
     * mContext, which therefore must be an Activity for that path.
     */
    public void setLeftBtn(int id, final OnButtonClickListener onClickListener) {
        mLeft.setVisibility(VISIBLE);
        mLeft.setImageResource(id);
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未设置监听时默认关闭当前页面
                if(onClickListener==null){
                    ((Activity) mContext).finish();
                }else{
                    onClickListener.onClick(v);
                }
            }
        });
    }

    public void setLeftBtnGone() {
        // INVISIBLE keeps the left slot's space, so the title does not shift; the right text and
        // second image use GONE instead.
        mLeft.setVisibility(INVISIBLE);
    }


    public void setRightOneBtn(int id, final OnButtonClickListener onClickListener) {
        mRightImg1.setVisibility(View.VISIBLE);
        mRightImg1.setImageResource(id);
        mRightImg1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    public void setRightOneBtnGone() {
        mRightImg1.setVisibility(INVISIBLE);
    }

    public void setRightText(String text, final OnButtonClickListener onClickListener) {
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(text);
        mRightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);

            }
        });
    }

    public void setRightTextGone() {
        mRightText.setVisibility(GONE);
    }

    /**
     * Leaves any click listener set earlier on this image in place.
     */
    public void setRightTwoBtn(int id) {
        mRightImg2.setVisibility(View.VISIBLE);
        mRightImg2.setImageResource(id);
    }

    public void setRightTwoBtn(int id, final OnButtonClickListener onClickListener) {
        mRightImg2.setVisibility(View.VISIBLE);
        mRightImg2.setImageResource(id);
        mRightImg2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);

            }
        });
    }

    public void setRightTwoBtnGone() {
        mRightImg2.setVisibility(GONE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleColor(int color) {
        // Expects a color resource id, not an ARGB value: it is resolved through getColor and
        // applied to both the title and the right text.
        mTitle.setTextColor(getResources().getColor(color));
        mRightText.setTextColor(getResources().getColor(color));
    }

    /**
     * 点击接口
     */
    public interface OnButtonClickListener {
        void onClick(View view);
    }

}
