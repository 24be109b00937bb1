/*
 * Shows a list's empty state: each constructor inflates a layout holding an image and two text
 * lines into this LinearLayout, and initView then caches those three children. Callers show or
 * hide each child through paired setters, where the text and image setters make the child visible
 * again, and may append extra views after the inflated ones.
 */
package com.android.jiajuol.commonlib.pages.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

/**
 * 列表的空状态View
 */
public class EmptyView extends LinearLayout {
    private static final String TAG = EmptyView.class.getSimpleName();
    private TextView tvTitle, tvSecondTitle;
    private ImageView imgTip;
    private Context mContext;

    public EmptyView(Context context) {
        super(context);
        this.mContext = context;
        // Inflating with this as root attaches the layout's children directly to this view, which
        // initView needs before it can find them by id.
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
        initView();
    }

    /**
     * Every constructor inflates the layout, so views built from XML through this or the
     * three-argument constructor have their child fields set as well.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
        initView();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
        initView();
    }

    /**
     * Must run after inflation; the three fields it fills are what every setter below works on.
     */
    private void initView() {
        imgTip = (ImageView) this.findViewById(R.id.img_tip);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSecondTitle = (TextView) findViewById(R.id.tv_second_title);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * 添加自定义View
     */
    public void setCustomView(View view){
        // Appends after the inflated image and titles without removing them, so each call adds one
        // more child at the end.
        this.addView(view);
    }

    /**
     * 先设置Title Visibility Gone
     */
    public void setEmptyViewTitleGone() {
        // GONE frees the title's space, so the remaining children close the gap in the layout.
        tvTitle.setVisibility(GONE);
    }

    /**
     * 再设置Title
     * @param title
     */
    public void setEmptyViewTitle(String title) {
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);
    }

    /**
     * 先设置二级标题为消失
     */
    public void setEmptyViewSubTitleGone() {
        tvSecondTitle.setVisibility(GONE);
    }

    /**
     * 再设置二级标题
     * @param secondTitle
     */
    public void setEmptyViewSubTitle(String secondTitle) {
        tvSecondTitle.setVisibility(VISIBLE);
        tvSecondTitle.setText(secondTitle);
    }

    /**
     * 先设置图片为消失
     */
    public void setEmptyViewImageResourceGone() {
        imgTip.setVisibility(GONE);
    }

    /**
     * 再设置图片
     * @param resId
     */
    public void setEmptyViewImageResource(int resId) {
        imgTip.setVisibility(VISIBLE);
        imgTip.setImageResource(resId);
    }


}
