/*
 * Both strings come straight from the fetchRegNote answer; either stays null when the server
 * leaves it out.
 */
package com.android.jiajuol.commonlib.biz.dtos;

/**
 * A titled h5 address (registration note, user agreement).
 */
public class AppUrlInfo {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
