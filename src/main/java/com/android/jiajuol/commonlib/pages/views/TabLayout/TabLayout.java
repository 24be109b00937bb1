/*
 * Subclasses the support design TabLayout with only the two standard constructors and adds no
 * behaviour.
 */
package com.android.jiajuol.commonlib.pages.views.TabLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 服务页的标签栏，即设计库的TabLayout
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
