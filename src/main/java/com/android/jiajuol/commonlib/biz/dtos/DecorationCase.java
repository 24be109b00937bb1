/*
 * Holds one case as it appears in a list: ids and names for the case, house type and style, cost,
 * area, dates, counts, title image data, designer and favourite data, recommendation values, an ad
 * type with optional DecorationAD content, user details, and floor-plan and photo lists. Most
 * values are Strings stored and returned directly. The cost is a primitive long and the two
 * show-today values are booleans, so those read as 0 or false rather than null when never set. No
 * method validates or derives anything; each getter returns the stored value and each setter
 * overwrites it.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class DecorationCase {

    private String subject_id;
    private String subject_name;
    private String house_type_id;
    private String house_type_name;
    private String style_id;
    private String style_name;
    /**
     * Unlike the String cost in CaseDetailBean, this is a long, so it defaults to 0 and a cost of
     * 0 can't be told apart from one never set.
     */
    private long subject_cost;
    private String subject_area;
    private String subject_description;
    private String subject_modi_date;
    private String subject_nums;
    private String subject_fav_nums;
    private String subject_add_date;
    private String subject_building_name;
    private String label;
    private String subject_title_img_m;
    /**
     * Width and height of the title image are Strings, so layout math must parse them first, e.g.
     * "600" and "400" give a ratio of 1.5 only after conversion.
     */
    private String subject_title_img_width;
    private String subject_title_img_l;
    private String subject_title_img_height;
    /**
     * The favourite id and favourite time are independent fields; this class does not require both
     * to be set together.
     */
    private String favorite_id;
    private String designer_id;
    private String designer_logo;
    private String designer_name;
    private String favorite_time;
    /**
     * Defaults to false. The accessors drop the "is" prefix under the JavaBeans boolean pattern,
     * so bean-based tools see a property named showTodayTimeEnd, not isShowTodayTimeEnd.
     */
    private boolean isShowTodayTimeEnd;
    private boolean isShowTodayTimeStart;
    /**
     * A String rather than a boolean, so callers must compare its text; null means it was never
     * set.
     */
    private String is_recommended;
    private String recommend_algorithm;
    private String h5_page_url;
    private String user_base_id;
    /**
     * ad_type and content are stored side by side with nothing here tying them together; content
     * may be null whatever ad_type holds.
     */
    private String ad_type;
    private DecorationAD content;
    /**
     * Both lists are shared references: getters return the stored list and setters keep the
     * caller's list without copying. The floor-plan element type here is HouseMapPhoto, not
     * CaseDetailBean's SubjectHousemapListBean, so lists of the two can't be assigned to each
     * other.
     */
    private List<HouseMapPhoto> subject_housemap_list;
    private List<Photo> subject_photo_list;

    public String getUser_imgfile() {
        return user_imgfile;
    }

    public String getUser_imgfile_l() {
        return user_imgfile_l;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    /**
     * These three user fields are declared after their getters, and their setters sit at the end
     * of the class; this order has no effect on behaviour.
     */
    private String user_imgfile;
    private String user_imgfile_l;
    private String user_nickname;

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getHouse_type_id() {
        return house_type_id;
    }

    public String getHouse_type_name() {
        return house_type_name;
    }

    public String getStyle_id() {
        return style_id;
    }

    public String getStyle_name() {
        return style_name;
    }

    /**
     * Returns 0 when no cost was set, because the field is a primitive.
     */
    public long getSubject_cost() {
        return subject_cost;
    }

    public String getSubject_area() {
        return subject_area;
    }

    public String getSubject_description() {
        return subject_description;
    }

    public String getSubject_modi_date() {
        return subject_modi_date;
    }

    public String getSubject_nums() {
        return subject_nums;
    }

    public String getSubject_fav_nums() {
        return subject_fav_nums;
    }

    public String getSubject_add_date() {
        return subject_add_date;
    }

    public String getSubject_building_name() {
        return subject_building_name;
    }

    public String getLabel() {
        return label;
    }

    public String getSubject_title_img_m() {
        return subject_title_img_m;
    }

    public String getSubject_title_img_width() {
        return subject_title_img_width;
    }

    public String getSubject_title_img_l() {
        return subject_title_img_l;
    }

    public String getSubject_title_img_height() {
        return subject_title_img_height;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getDesigner_id() {
        return designer_id;
    }

    public String getDesigner_logo() {
        return designer_logo;
    }

    public String getDesigner_name() {
        return designer_name;
    }

    public String getFavorite_time() {
        return favorite_time;
    }

    /**
     * Returns false unless setShowTodayTimeEnd(true) was called.
     */
    public boolean isShowTodayTimeEnd() {
        return isShowTodayTimeEnd;
    }

    public boolean isShowTodayTimeStart() {
        return isShowTodayTimeStart;
    }

    public String getIs_recommended() {
        return is_recommended;
    }

    public String getRecommend_algorithm() {
        return recommend_algorithm;
    }

    public String getH5_page_url() {
        return h5_page_url;
    }

    public String getUser_base_id() {
        return user_base_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    /**
     * May return null; callers must check it before reading any ad field.
     */
    public DecorationAD getContent() {
        return content;
    }

    public List<HouseMapPhoto> getSubject_housemap_list() {
        return subject_housemap_list;
    }

    public List<Photo> getSubject_photo_list() {
        return subject_photo_list;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setHouse_type_id(String house_type_id) {
        this.house_type_id = house_type_id;
    }

    public void setHouse_type_name(String house_type_name) {
        this.house_type_name = house_type_name;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    /**
     * Takes a long, so text costs must be converted before being stored here.
     */
    public void setSubject_cost(long subject_cost) {
        this.subject_cost = subject_cost;
    }

    public void setSubject_area(String subject_area) {
        this.subject_area = subject_area;
    }

    public void setSubject_description(String subject_description) {
        this.subject_description = subject_description;
    }

    public void setSubject_modi_date(String subject_modi_date) {
        this.subject_modi_date = subject_modi_date;
    }

    public void setSubject_nums(String subject_nums) {
        this.subject_nums = subject_nums;
    }

    public void setSubject_fav_nums(String subject_fav_nums) {
        this.subject_fav_nums = subject_fav_nums;
    }

    public void setSubject_add_date(String subject_add_date) {
        this.subject_add_date = subject_add_date;
    }

    public void setSubject_building_name(String subject_building_name) {
        this.subject_building_name = subject_building_name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubject_title_img_m(String subject_title_img_m) {
        this.subject_title_img_m = subject_title_img_m;
    }

    public void setSubject_title_img_width(String subject_title_img_width) {
        this.subject_title_img_width = subject_title_img_width;
    }

    public void setSubject_title_img_l(String subject_title_img_l) {
        this.subject_title_img_l = subject_title_img_l;
    }

    public void setSubject_title_img_height(String subject_title_img_height) {
        this.subject_title_img_height = subject_title_img_height;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setDesigner_id(String designer_id) {
        this.designer_id = designer_id;
    }

    public void setDesigner_logo(String designer_logo) {
        this.designer_logo = designer_logo;
    }

    public void setDesigner_name(String designer_name) {
        this.designer_name = designer_name;
    }

    public void setFavorite_time(String favorite_time) {
        this.favorite_time = favorite_time;
    }

    /**
     * Writes the field whose getter is isShowTodayTimeEnd; the two names differ only by the
     * bean-style prefix.
     */
    public void setShowTodayTimeEnd(boolean isShowTodayTimeEnd) {
        this.isShowTodayTimeEnd = isShowTodayTimeEnd;
    }

    public void setShowTodayTimeStart(boolean isShowTodayTimeStart) {
        this.isShowTodayTimeStart = isShowTodayTimeStart;
    }

    public void setIs_recommended(String is_recommended) {
        this.is_recommended = is_recommended;
    }

    public void setRecommend_algorithm(String recommend_algorithm) {
        this.recommend_algorithm = recommend_algorithm;
    }

    public void setH5_page_url(String h5_page_url) {
        this.h5_page_url = h5_page_url;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setContent(DecorationAD content) {
        this.content = content;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up through
     * getSubject_housemap_list.
     */
    public void setSubject_housemap_list(List<HouseMapPhoto> subject_housemap_list) {
        this.subject_housemap_list = subject_housemap_list;
    }

    public void setSubject_photo_list(List<Photo> subject_photo_list) {
        this.subject_photo_list = subject_photo_list;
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
}
