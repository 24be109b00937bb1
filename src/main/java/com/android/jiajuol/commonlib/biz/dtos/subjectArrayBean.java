package com.android.jiajuol.commonlib.biz.dtos;

/**
 * A case or photo label that is also a filter: condition_key and id select it in a list request.
 */
public class subjectArrayBean {

    /**
     * condition_key is the request parameter's name and id its value when this label filters a
     * list.
     */
    private String condition_key;
    private String id;
    private String name;

    public String getCondition_key() {
        return condition_key;
    }

    public void setCondition_key(String condition_key) {
        this.condition_key = condition_key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
