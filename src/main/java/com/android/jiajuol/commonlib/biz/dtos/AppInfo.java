package com.android.jiajuol.commonlib.biz.dtos;

/**
 * App configuration from get_app_info; version and download_url name the latest release, when
 * the server offers one.
 */
public class AppInfo {

    private String app_tel;
    /**
     * version and download_url may be absent when no release is offered; check both before
     * offering an update.
     */
    private String version;
    private String download_url;

    public String getApp_tel() {
        return app_tel;
    }

    public void setApp_tel(String app_tel) {
        this.app_tel = app_tel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
