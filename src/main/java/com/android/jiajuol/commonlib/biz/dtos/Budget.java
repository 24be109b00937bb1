package com.android.jiajuol.commonlib.biz.dtos;

/**
 * A decoration budget range offered on the free-design form.
 */
public class Budget {

    /**
     * No setters: both values come only from the server's answer.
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
