/*
 * FlowTagLayout calls this on a tap with a list holding the tapped index.
 */
package com.android.jiajuol.commonlib.pages.views.TagFlow;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
