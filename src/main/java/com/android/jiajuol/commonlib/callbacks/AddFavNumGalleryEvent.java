package com.android.jiajuol.commonlib.callbacks;

/**
 * A photo was liked (status 1) or unliked (status -1).
 */
public class AddFavNumGalleryEvent {
    public String photoId;
    public int status;

    /**
     * Values are stored as given; status is not checked.
     */
    public AddFavNumGalleryEvent(String photoId, int status) {
        this.photoId = photoId;
        this.status = status;
    }
}
