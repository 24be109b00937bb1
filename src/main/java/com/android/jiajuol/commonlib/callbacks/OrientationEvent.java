package com.android.jiajuol.commonlib.callbacks;

/**
 * The photo viewer turned: 0 portrait, 1 landscape.
 */
public class OrientationEvent {
    /**
     * Only 0 and 1 are meant; the constructor does not check.
     */
    public int orientation;

    public OrientationEvent(int orientation) {
        this.orientation = orientation;
    }
}
