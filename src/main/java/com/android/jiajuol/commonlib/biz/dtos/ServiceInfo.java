/*
 * Carries a title with an app url and an h5 url, and can be serialized with Java's built-in
 * mechanism.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field changes it and stops older serialized instances from reading back.
 */
public class ServiceInfo implements Serializable {
    private String appurl;
    private String h5url;

    private String title;

    public String getAppurl() {
        return appurl;
    }

    public String getH5url() {
        return h5url;
    }

    public String getTitle() {
        return title;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
