package com.android.jiajuol.commonlib.pages.tagImage;

/**
 * Side of the circle a tag sits on.
 */
public enum DIRECTION {
    /**
     * TagViewGroup checks whether the name starts with LEFT, so renaming changes placement.
     */
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
