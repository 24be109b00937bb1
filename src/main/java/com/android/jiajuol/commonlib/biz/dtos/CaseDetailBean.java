/*
 * Holds the full detail of one case as mutable state: names, ids, counts, cost, area, three title
 * image sizes, designer data, links to the previous and next case, and lists of floor-plan
 * entries, parameter entries and photos. Every field is private and reached through a getter and
 * setter that read or write it directly, with no parsing, checks or defaults. Any field never set
 * reads as null. Three static nested classes hold the neighbour links and the floor-plan image
 * data, and they need no outer instance to be created.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class CaseDetailBean {

    /**
     * Every scalar here is a String, including numeric-looking values such as subject_fav_nums,
     * subject_cost and area, so callers must parse them and must handle null or non-numeric text
     * themselves.
     */
    private String subject_name;
    private String subject_id;
    private String house_type_name;
    private String subject_fav_nums;
    /**
     * The title image is kept in three separate size fields, s, l and m; nothing in this class
     * falls back to another size when one is null.
     */
    private String subject_title_img_s;
    private String subject_title_img_l;
    private String building_id;
    private String subject_cost;
    private String subject_title_img_m;
    private String designer_logo;
    /**
     * Stored exactly as given; nothing here checks that the value is a well-formed URL.
     */
    private String h5_page_url;
    private String designer_name;
    private String area;
    private String subject_add_time;
    private String style_id;
    private String label;

    public String getStyle_id() {
        return style_id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns a field declared further down the class body; in Java, where a field is declared
     * does not affect access from methods placed above it.
     */
    public String getBuilding() {
        return building;
    }

    public String getStyle_name() {
        return style_name;
    }

    public String getSubject_nums() {
        return subject_nums;
    }

    public String getDesigner_company_name() {
        return designer_company_name;
    }

    public String getSubject_description() {
        return subject_description;
    }

    public String getPrice() {
        return price;
    }

    public String getDesigner_id() {
        return designer_id;
    }

    public String getDesigner_city_info() {
        return designer_city_info;
    }

    public String getHouse_type_id() {
        return house_type_id;
    }

    /**
     * Reads the small title image, which is paired with the setter further down; it is grouped
     * here only by where it was placed.
     */
    public String getSubject_title_img_s() {
        return subject_title_img_s;
    }

    /**
     * These six fields are declared after the getters that return them, and their setters come
     * later still; the order of members in the class has no effect on behaviour.
     */
    private String building;
    private String style_name;
    private String subject_nums;
    private String designer_company_name;
    private String subject_description;
    private String price;

    /**
     * Null when no next case was set, so a call such as getNext().getId() throws
     * NullPointerException unless the caller checks for null first.
     */
    private NextBean next;
    private String designer_id;
    private String designer_city_info;
    private String house_type_id;

    public String getSubject_name() {
        return subject_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getHouse_type_name() {
        return house_type_name;
    }

    public String getSubject_fav_nums() {
        return subject_fav_nums;
    }

    public String getSubject_title_img_l() {
        return subject_title_img_l;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public String getSubject_cost() {
        return subject_cost;
    }

    public String getSubject_title_img_m() {
        return subject_title_img_m;
    }

    public String getDesigner_logo() {
        return designer_logo;
    }

    public String getH5_page_url() {
        return h5_page_url;
    }

    public String getDesigner_name() {
        return designer_name;
    }

    public String getArea() {
        return area;
    }

    public String getSubject_add_time() {
        return subject_add_time;
    }

    /**
     * Same rule as next: a null prev means no neighbour was stored, and callers must check before
     * reading its id or subject.
     */
    private PrevBean prev;
    /**
     * The getters return these same list objects and the setters store the given list, null
     * included, without copying, so changes a caller makes through either side are visible in this
     * bean.
     */
    private List<SubjectHousemapListBean> subject_housemap_list;
    private List<subjectArrayBean> subject_param_array;
    private List<Photo> subject_photo_list;

    /**
     * Plain assignment with no validation; passing null clears the value.
     */
    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setHouse_type_name(String house_type_name) {
        this.house_type_name = house_type_name;
    }

    public void setSubject_fav_nums(String subject_fav_nums) {
        this.subject_fav_nums = subject_fav_nums;
    }

    public void setSubject_title_img_l(String subject_title_img_l) {
        this.subject_title_img_l = subject_title_img_l;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public void setSubject_cost(String subject_cost) {
        this.subject_cost = subject_cost;
    }

    public void setSubject_title_img_m(String subject_title_img_m) {
        this.subject_title_img_m = subject_title_img_m;
    }

    public void setSubject_title_img_s(String subject_title_img_s) {
        this.subject_title_img_s = subject_title_img_s;
    }

    public void setDesigner_logo(String designer_logo) {
        this.designer_logo = designer_logo;
    }

    public void setH5_page_url(String h5_page_url) {
        this.h5_page_url = h5_page_url;
    }

    public void setDesigner_name(String designer_name) {
        this.designer_name = designer_name;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setSubject_add_time(String subject_add_time) {
        this.subject_add_time = subject_add_time;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public void setSubject_nums(String subject_nums) {
        this.subject_nums = subject_nums;
    }

    public void setDesigner_company_name(String designer_company_name) {
        this.designer_company_name = designer_company_name;
    }

    public void setSubject_description(String subject_description) {
        this.subject_description = subject_description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDesigner_id(String designer_id) {
        this.designer_id = designer_id;
    }

    public void setDesigner_city_info(String designer_city_info) {
        this.designer_city_info = designer_city_info;
    }

    public void setHouse_type_id(String house_type_id) {
        this.house_type_id = house_type_id;
    }

    /**
     * Returns null, not an empty list, when the list was never set, so loops over the result need
     * a null guard.
     */
    public List<SubjectHousemapListBean> getSubject_housemap_list() {
        return subject_housemap_list;
    }

    public List<subjectArrayBean> getSubject_param_array() {
        return subject_param_array;
    }

    public List<Photo> getSubject_photo_list() {
        return subject_photo_list;
    }

    public void setSubject_housemap_list(List<SubjectHousemapListBean> subject_housemap_list) {
        this.subject_housemap_list = subject_housemap_list;
    }

    public void setSubject_param_array(List<subjectArrayBean> subject_param_array) {
        this.subject_param_array = subject_param_array;
    }

    /**
     * Replaces the whole photo list reference; the previous list object is not modified.
     */
    public void setSubject_photo_list(List<Photo> subject_photo_list) {
        this.subject_photo_list = subject_photo_list;
    }

    public NextBean getNext() {
        return next;
    }

    public PrevBean getPrev() {
        return prev;
    }

    public void setNext(NextBean next) {
        this.next = next;
    }

    public void setPrev(PrevBean prev) {
        this.prev = prev;
    }

    /**
     * Has the same two String fields as PrevBean but is a separate type, so one can't be passed
     * where the other is expected, and code handling both must treat them separately.
     */
    public static class NextBean {
        private String id;
        private String subject;

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    /**
     * Mirror of NextBean for the preceding case; both values stay null until set.
     */
    public static class PrevBean {
        private String id;
        private String subject;

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    /**
     * Height and width are Strings, so any aspect-ratio math needs parsing first; for example
     * width "800" and height "600" give 800 / 600 ≈ 1.33 only after both are converted to numbers.
     */
    public static class SubjectHousemapListBean {

        private String height;
        private String width;
        private String housemap_img_l;
        private String housemap_img_m;
        /**
         * The three image sizes are independent; setting one leaves the others unchanged.
         */
        private String housemap_img_s;

        public String getHeight() {
            return height;
        }

        public String getWidth() {
            return width;
        }

        public String getHousemap_img_l() {
            return housemap_img_l;
        }

        public String getHousemap_img_m() {
            return housemap_img_m;
        }

        public String getHousemap_img_s() {
            return housemap_img_s;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setWidth(String width) {
            this.width = width;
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


}
