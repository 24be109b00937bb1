package com.android.jiajuol.commonlib.callbacks;

/**
 * true hides the mine block of the mine page, false shows it.
 */
public class MessageEvent {
    /**
     * Defaults to false, so an event posted without setting it shows the block.
     */
    public boolean message;
}
