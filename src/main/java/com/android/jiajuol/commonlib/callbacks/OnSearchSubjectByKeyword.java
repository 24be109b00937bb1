/*
 * Callback receiving a keyword to search subjects with.
 */
package com.android.jiajuol.commonlib.callbacks;

public interface OnSearchSubjectByKeyword {
    void searchSubjectByKeyword(String keyword);
}
