/*
 * Gathers the string values describing one photo entry: ad values, favorite values, image values,
 * dimensions, recommendation values and the owning user's values. It also holds a list of
 * subjectArrayBean and a CaseInfoInPhoto in subject_info. Every getter returns its field as stored
 * and every setter overwrites it, with no conversion, defaults or validation. Every value
 * therefore starts as null, and callers must parse or null-check what they read.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class Photo {
    /**
     * The ad values sit beside the photo values in one object, so whatever reads an instance has
     * to check is_ad to tell which group applies.
     */
    private String ad_id;
    private String clickurl;
    private String des;
    private String favorite_id;
    private String favorite_time;
    /**
     * Height and width are text, so a layout that scales by aspect ratio must parse both first;
     * for example "600" and "400" give 1.5 only after conversion to numbers.
     */
    private String height;
    /**
     * These three flags are strings rather than booleans, so a check is a string comparison, and a
     * null flag matches no expected value.
     */
    private String is_ad;
    private String is_jiatu_processed;
    private String is_recommended;
    private String label;
    private String name;
    private String native_page;
    private String photo_des;
    /**
     * The favorite count is text, so incrementing it locally means parsing, adding and writing the
     * new string back through setPhoto_fav_nums.
     */
    private String photo_fav_nums;
    private String photo_id;
    /**
     * The two image variants are set separately, and neither getter falls back to the other when
     * its own value is null.
     */
    private String photo_img_l;
    private String photo_img_m;

    private String recommend_algorithm;
    private String subject_id;
    private String url;
    private String width;
    /**
     * These user values describe the photo's owner and are stored flat on the photo rather than in
     * a nested object.
     */
    private String user_base_id;
    private String user_imgfile;
    private String user_imgfile_l;
    private String user_nickname;

    /**
     * This list stays null until setPic_param_array is called, so an empty result and an unset one
     * look different to callers.
     */
    private List<subjectArrayBean> pic_param_array;

    /**
     * This field is public, so code can read or replace it directly as well as through
     * getSubject_info and setSubject_info.
     */
    public CaseInfoInPhoto subject_info;

    public String getAd_id() {
        return ad_id;
    }

    public String getClickurl() {
        return clickurl;
    }

    public String getDes() {
        return des;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getFavorite_time() {
        return favorite_time;
    }

    public String getHeight() {
        return height;
    }

    public String getIs_ad() {
        return is_ad;
    }

    public String getIs_jiatu_processed() {
        return is_jiatu_processed;
    }

    public String getIs_recommended() {
        return is_recommended;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getNative_page() {
        return native_page;
    }

    public String getPhoto_des() {
        return photo_des;
    }

    public String getPhoto_fav_nums() {
        return photo_fav_nums;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public String getPhoto_img_l() {
        return photo_img_l;
    }

    public String getPhoto_img_m() {
        return photo_img_m;
    }

    public List<subjectArrayBean> getPic_param_array() {
        return pic_param_array;
    }

    public String getRecommend_algorithm() {
        return recommend_algorithm;
    }

    public String getSubject_id() {
        return subject_id;
    }

    /**
     * Returns the same reference stored in the field, so changes made through it are visible to
     * every holder of this Photo.
     */
    public CaseInfoInPhoto getSubject_info() {
        return subject_info;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_base_id() {
        return user_base_id;
    }

    public String getUser_imgfile() {
        return user_imgfile;
    }

    public String getUser_imgfile_l() {
        return user_imgfile_l;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getWidth() {
        return width;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setFavorite_time(String favorite_time) {
        this.favorite_time = favorite_time;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIs_ad(String is_ad) {
        this.is_ad = is_ad;
    }

    public void setIs_jiatu_processed(String is_jiatu_processed) {
        this.is_jiatu_processed = is_jiatu_processed;
    }

    public void setIs_recommended(String is_recommended) {
        this.is_recommended = is_recommended;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNative_page(String native_page) {
        this.native_page = native_page;
    }

    public void setPhoto_des(String photo_des) {
        this.photo_des = photo_des;
    }

    public void setPhoto_fav_nums(String photo_fav_nums) {
        this.photo_fav_nums = photo_fav_nums;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public void setPhoto_img_l(String photo_img_l) {
        this.photo_img_l = photo_img_l;
    }

    public void setPhoto_img_m(String photo_img_m) {
        this.photo_img_m = photo_img_m;
    }

    public void setPic_param_array(List<subjectArrayBean> pic_param_array) {
        this.pic_param_array = pic_param_array;
    }

    public void setRecommend_algorithm(String recommend_algorithm) {
        this.recommend_algorithm = recommend_algorithm;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_info(CaseInfoInPhoto subject_info) {
        this.subject_info = subject_info;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }

    public void setUser_imgfile(String user_imgfile) {
        this.user_imgfile = user_imgfile;
    }

    public void setUser_imgfile_l(String user_imgfile_l) {
        this.user_imgfile_l = user_imgfile_l;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
