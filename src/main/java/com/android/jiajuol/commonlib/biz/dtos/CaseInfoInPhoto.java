/*
 * Carries a short summary of one case: area, house type, price and style, each paired with an id
 * string, plus the case id, name and three title image sizes. All values are Strings, stored and
 * returned directly through getter and setter pairs, and any value never set reads as null.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class CaseInfoInPhoto {

    /**
     * Each display value and its _id partner are separate fields, so setting one never updates the
     * other; callers must keep area and area_id, and likewise price and price_id, consistent
     * themselves.
     */
    private String area;
    private String area_id;
    private String house_type_id;
    private String house_type_name;
    private String price;
    private String price_id;
    private String style_id;
    private String style_name;
    private String subject_id;
    private String subject_name;
    /**
     * Three independent image size fields; nothing here picks a fallback when the requested size
     * is null.
     */
    private String subject_title_img_l;
    private String subject_title_img_m;
    private String subject_title_img_s;

    public String getArea() {
        return area;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getHouse_type_id() {
        return house_type_id;
    }

    public String getHouse_type_name() {
        return house_type_name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the stored id text as given, with no parsing or range check.
     */
    public String getPrice_id() {
        return price_id;
    }

    public String getStyle_id() {
        return style_id;
    }

    public String getStyle_name() {
        return style_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getSubject_title_img_l() {
        return subject_title_img_l;
    }

    public String getSubject_title_img_m() {
        return subject_title_img_m;
    }

    public String getSubject_title_img_s() {
        return subject_title_img_s;
    }

    /**
     * Setters assign directly with no validation, so null or empty text is stored as is.
     */
    public void setArea(String area) {
        this.area = area;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setHouse_type_id(String house_type_id) {
        this.house_type_id = house_type_id;
    }

    public void setHouse_type_name(String house_type_name) {
        this.house_type_name = house_type_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_id(String price_id) {
        this.price_id = price_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setSubject_title_img_l(String subject_title_img_l) {
        this.subject_title_img_l = subject_title_img_l;
    }

    public void setSubject_title_img_m(String subject_title_img_m) {
        this.subject_title_img_m = subject_title_img_m;
    }

    public void setSubject_title_img_s(String subject_title_img_s) {
        this.subject_title_img_s = subject_title_img_s;
    }
}
