/*
 * Plain holder of one located address, filled in field by field through its setters. Every value
 * is a String, the coordinates included, so code that needs numbers must parse latitude and
 * lontitude itself. Setters store what they are given with no checking, and any field never set
 * stays null.
 */
package com.android.jiajuol.commonlib.baiduMap;

/**
 * 定位结果，由 LocationSPUtil 以 JSON 保存
 */
public class LocationBean {
    private String time;
    private String latitude;
    private String lontitude;
    private String city;
    private String cityCode;
    private String country;
    private String countryCode;
    private String district;
    private String addr;
    private String province;
    private String street;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * No range check: a value outside -90 to 90, or one that is not a number at all, is stored as
     * is.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLontitude() {
        return lontitude;
    }

    /**
     * Same as latitude: no check that the text is a number between -180 and 180.
     */
    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
