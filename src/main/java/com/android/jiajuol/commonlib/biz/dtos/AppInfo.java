package com.android.jiajuol.commonlib.biz.dtos;

/**
 * App configuration from get_app_info.
 */
public class AppInfo {

    private String app_tel;

    public String getApp_tel() {
        return app_tel;
    }

    public void setApp_tel(String app_tel) {
        this.app_tel = app_tel;
    }
}
