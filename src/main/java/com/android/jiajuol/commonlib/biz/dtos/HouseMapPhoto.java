/*
 * Holds three independent image strings for a house map, keyed by the suffixes _l, _m and _s, with
 * plain getters and setters and no checks.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class HouseMapPhoto {
    /**
     * Each field starts as null, and nothing links the three, so any one may be set while the
     * others stay null.
     */
    private String housemap_img_l;
    private String housemap_img_m;
    private String housemap_img_s;

    public String getHousemap_img_l() {
        return housemap_img_l;
    }

    public String getHousemap_img_m() {
        return housemap_img_m;
    }

    public String getHousemap_img_s() {
        return housemap_img_s;
    }

    public void setHousemap_img_l(String housemap_img_l) {
        this.housemap_img_l = housemap_img_l;
    }

    public void setHousemap_img_m(String housemap_img_m) {
        this.housemap_img_m = housemap_img_m;
    }

    public void setHousemap_img_s(String housemap_img_s) {
        this.housemap_img_s = housemap_img_s;
    }
}
