/*
 * Plain holder of the user's guide choices, all as strings: decoration level id and name, stage,
 * substage, area, house class id and name, house type id and name, and style id. Every field
 * starts null and has an unchecked getter and setter.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

/**
 * Description : 用户选择的引导Bean
 */
public class UserChooseGuiBean {
    private String decoration_level_name;
    private String decoration_level;
    /**
     * AppGuideStepsPageBaseActivity sets this from the "selectPos" extra, and only when that extra
     * is non-empty.
     */
    private String decoration_stage;
    private String decoration_substage;
    /**
     * SubmitFreeDesign sends this as area_id.
     */
    private String area;
    private String house_class;
    private String house_class_name;
    /**
     * submitData sends this and style_id only when each is non-empty.
     */
    private String house_type_id;
    /**
     * SubmitFreeDesign joins this with the level and class names into its des summary, where null
     * appears as "null".
     */
    private String house_type_name;
    private String style_id;

    public String getArea() {
        return area;
    }

    public String getDecoration_level() {
        return decoration_level;
    }

    public String getDecoration_level_name() {
        return decoration_level_name;
    }

    public String getDecoration_stage() {
        return decoration_stage;
    }

    public String getDecoration_substage() {
        return decoration_substage;
    }

    public String getHouse_class() {
        return house_class;
    }

    public String getHouse_class_name() {
        return house_class_name;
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

    public void setArea(String area) {
        this.area = area;
    }

    public void setDecoration_level(String decoration_level) {
        this.decoration_level = decoration_level;
    }

    public void setDecoration_level_name(String decoration_level_name) {
        this.decoration_level_name = decoration_level_name;
    }

    public void setDecoration_stage(String decoration_stage) {
        this.decoration_stage = decoration_stage;
    }

    public void setDecoration_substage(String decoration_substage) {
        this.decoration_substage = decoration_substage;
    }

    public void setHouse_class(String house_class) {
        this.house_class = house_class;
    }

    public void setHouse_class_name(String house_class_name) {
        this.house_class_name = house_class_name;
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
}
