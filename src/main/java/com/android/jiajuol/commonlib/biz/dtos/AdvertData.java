/*
 * Carries the launch ad just as the server sends it. All four values are strings, so whoever shows
 * the ad must turn time_length, begin and end into numbers itself and cope with any that are null.
 */
package com.android.jiajuol.commonlib.biz.dtos;

/**
 * Launch ad: an h5 page shown for time_length seconds between begin and end (epoch seconds).
 */
public class AdvertData {

    private String h5_url;
    private String time_length;
    private String begin;
    private String end;

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
