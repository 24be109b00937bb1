/*
 * Describes one subject record with eighteen strings, including dates, location, cost, designer,
 * house values, counts, visibility and a title image. Each getter returns its field and each
 * setter overwrites it with no conversion, so every value starts null. Numbers, dates and flags
 * all arrive as text, and callers must parse them.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class SubjectInfo {
    /**
     * Creation and modification dates are text; comparing them as strings orders them correctly
     * only if both share one fixed-width format.
     */
    private String add_date;
    private String add_user;
    /**
     * City and province are stored as separate strings with no check that the city belongs to the
     * province.
     */
    private String city;
    /**
     * Cost is text, so totals or ranges need parsing, and a null or non-numeric cost will fail it.
     */
    private String cost;
    private String description;
    /**
     * Only the designer id is kept here, not a designer object, so details must be looked up by
     * this id.
     */
    private String designerid;
    /**
     * Housemap and housetype are separate strings, and nothing here links housemap to a
     * HouseMapPhoto.
     */
    private String housemap;
    private String housetype;
    private String id;
    /**
     * The ip string is carried as given, with no format check.
     */
    private String ip;
    /**
     * The visibility flag is a string, so checks are string comparisons, and a null matches no
     * value.
     */
    private String isshow;
    /**
     * Likes and nums are counts held as text, so changing them locally means parsing, updating and
     * writing back a string.
     */
    private String likes;
    private String modi_date;
    private String nums;
    private String province;
    private String style;
    private String subject;
    /**
     * The title image is a single string with no size variants, unlike the _l/_m/_s image sets on
     * other beans.
     */
    private String title_img;

    public String getAdd_date() {
        return add_date;
    }

    public String getAdd_user() {
        return add_user;
    }

    public String getCity() {
        return city;
    }

    public String getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    public String getDesignerid() {
        return designerid;
    }

    public String getHousemap() {
        return housemap;
    }

    public String getHousetype() {
        return housetype;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getLikes() {
        return likes;
    }

    public String getModi_date() {
        return modi_date;
    }

    public String getNums() {
        return nums;
    }

    public String getProvince() {
        return province;
    }

    public String getStyle() {
        return style;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle_img() {
        return title_img;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public void setAdd_user(String add_user) {
        this.add_user = add_user;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesignerid(String designerid) {
        this.designerid = designerid;
    }

    public void setHousemap(String housemap) {
        this.housemap = housemap;
    }

    public void setHousetype(String housetype) {
        this.housetype = housetype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setModi_date(String modi_date) {
        this.modi_date = modi_date;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }
}
