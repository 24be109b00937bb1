package com.android.jiajuol.commonlib.biz.dtos;

/**
 * A house area range offered on the free-design form.
 */
public class HouseArea {

    /**
     * No setters: filled only from the server's answer.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
