/*
 * Represents one filter group for a sectioned list: it extends SectionEntity, holds a
 * condition_key, a group_name and a list of TypeList options. The constructor fixes it as a
 * non-header section entry, and the options list is created eagerly so it is usable before any
 * setter runs.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.ArrayList;
import java.util.List;

public class TypeBean extends SectionEntity {
    private String condition_key;
    /**
     * Initialized to an empty ArrayList, so getCondition_list returns a non-null list until
     * setCondition_list replaces it, possibly with null; the field is also public and can be
     * swapped directly.
     */
    public List<TypeList> condition_list = new ArrayList<>();
    private String group_name;

    /**
     * Passing false marks every new instance as an ordinary item, not a section header.
     */
    public TypeBean() {
        super(false, "");
    }

    public String getCondition_key() {
        return condition_key;
    }

    public List<TypeList> getCondition_list() {
        return condition_list;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setCondition_key(String condition_key) {
        this.condition_key = condition_key;
    }

    public void setCondition_list(List<TypeList> condition_list) {
        this.condition_list = condition_list;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
