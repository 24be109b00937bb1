/*
 * Converts dip to whole pixels by screen density, rounding: 6 dip at density 1.5 gives 9.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import android.content.Context;

public class DipConvertUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
