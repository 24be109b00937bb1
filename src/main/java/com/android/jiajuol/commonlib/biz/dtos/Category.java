/*
 * Groups a list of FilterItem entries under a name and a tag type name, together with selected and
 * no_selected strings. Every value is stored and returned directly, so unset values read as null.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class Category {

    private String no_selected;
    private String selected;
    private String tag_type_name;
    /**
     * The getter returns this same list and the setter stores the caller's list without copying,
     * so both sides share one list object.
     */
    private List<FilterItem> list;

    public void setNo_selected(String no_selected) {
        this.no_selected = no_selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public void setTag_type_name(String tag_type_name) {
        this.tag_type_name = tag_type_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setList(List<FilterItem> list) {
        this.list = list;
    }

    public String getNo_selected() {
        return no_selected;
    }

    public String getSelected() {
        return selected;
    }

    public String getTag_type_name() {
        return tag_type_name;
    }

    public String getName() {
        return name;
    }

    public List<FilterItem> getList() {
        return list;
    }

    /**
     * Declared last but used by setName and getName above it; member order does not affect access.
     */
    private String name;

}
