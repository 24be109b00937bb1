package com.android.jiajuol.commonlib.callbacks;

/**
 * A case was liked (status 1) or unliked (status -1); message is the subject id.
 */
public class AddFavNumCaseEvent {
    public String message;
    public int status;

    /**
     * Values are stored as given; status is not checked.
     */
    public AddFavNumCaseEvent(String message, int status) {
        this.message = message;
        this.status = status;
    }
}
