/*
 * Holds five strings for a push payload, set and read without parsing or checks.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class PushBean {
    /**
     * The badge and num values are text, so showing a count or comparing it needs parsing by the
     * caller.
     */
    private String badge;
    private String extra;
    /**
     * The url and h5_url values are kept separately, and neither getter falls back to the other.
     */
    private String h5_url;
    private String num;
    private String url;

    public String getBadge() {
        return badge;
    }

    public String getExtra() {
        return extra;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getNum() {
        return num;
    }

    public String getUrl() {
        return url;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
