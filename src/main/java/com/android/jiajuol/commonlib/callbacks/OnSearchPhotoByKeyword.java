/*
 * Callback receiving a keyword to search photos with.
 */
package com.android.jiajuol.commonlib.callbacks;

public interface OnSearchPhotoByKeyword {
    void searchPhotoByKeyword(String keyword);
}
