package com.android.jiajuol.commonlib.pages.tagImage;

/**
 * A tag beside a tag group's circle; the direction says on which side it sits.
 */
public interface ITagView {
    /**
     * Must not return null: TagViewGroup reads its name while laying out and drawing.
     */
    DIRECTION getDirection();

    void setDirection(DIRECTION direction);
}
