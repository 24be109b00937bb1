/*
 * Holds one user's profile as plain string fields, each read and written through its own getter
 * and setter with no parsing, checks or links between fields.
 */
package com.android.jiajuol.commonlib.biz.dtos;

/**
 * Profile of the signed-in user; all values, coordinates included, are strings.
 */
public class UserInfo {
    private String add_date;
    private String address;
    /**
     * Age is text, so converting it with Integer.parseInt throws NumberFormatException for null
     * and for an empty or non-numeric value; check it before converting.
     */
    private String age;
    /**
     * city_id and city_name are set separately, so nothing here ensures that the name matches the
     * id.
     */
    private String city_id;
    private String city_name;
    private String has_password;
    /**
     * The id is a String, so compare ids with equals and not ==; two equal ids held in different
     * String objects fail an == test.
     */
    private String id;
    private String imgfile;
    private String imgfilefull;
    private String isshow;
    private String last_login_time;
    /**
     * latitude and longitude must be parsed to doubles before any distance maths, and null means
     * no location.
     */
    private String latitude;
    private String loginname;
    /**
     * Longitude is stored apart from latitude, and nothing here keeps the pair together, so one
     * can be set while the other is still null.
     */
    private String longitude;
    private String modi_date;
    private String nickname;
    /**
     * phone and the linked-account fields are personal data, so avoid writing them to logs.
     */
    private String phone;
    /**
     * Likewise, province_id and province_name are independent, and a changed id paired with an old
     * name is not caught here.
     */
    private String province_id;
    private String province_name;
    private String sex;
    private String user_qq;
    private String user_weibo;
    private String user_weixin;

    /**
     * Each getter returns its field exactly as last set, or null if that setter was never called;
     * no getter trims, parses or supplies a default.
     */
    public String getAdd_date() {
        return add_date;
    }

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    /**
     * has_password is a string flag, not a boolean.
     */
    public String getHas_password() {
        return has_password;
    }

    public String getId() {
        return id;
    }

    public String getImgfile() {
        return imgfile;
    }

    public String getImgfilefull() {
        return imgfilefull;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLoginname() {
        return loginname;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getModi_date() {
        return modi_date;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getSex() {
        return sex;
    }

    public String getUser_qq() {
        return user_qq;
    }

    public String getUser_weibo() {
        return user_weibo;
    }

    public String getUser_weixin() {
        return user_weixin;
    }

    /**
     * Each setter overwrites its one field without checks, so null or an empty string is accepted
     * and later returned unchanged.
     */
    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setHas_password(String has_password) {
        this.has_password = has_password;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgfile(String imgfile) {
        this.imgfile = imgfile;
    }

    public void setImgfilefull(String imgfilefull) {
        this.imgfilefull = imgfilefull;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    /**
     * Setting latitude leaves longitude unchanged, so code that moves the user must call both
     * setters or the pair will mix two locations.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setModi_date(String modi_date) {
        this.modi_date = modi_date;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUser_qq(String user_qq) {
        this.user_qq = user_qq;
    }

    public void setUser_weibo(String user_weibo) {
        this.user_weibo = user_weibo;
    }

    public void setUser_weixin(String user_weixin) {
        this.user_weixin = user_weixin;
    }
}
