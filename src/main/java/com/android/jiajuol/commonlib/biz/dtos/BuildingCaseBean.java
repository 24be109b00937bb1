/*
 * Read-only once parsed: there are no setters. subject_num is a count sent as text.
 * getDecorationBuildingDetail returns one of these.
 */
package com.android.jiajuol.commonlib.biz.dtos;

/**
 * A residential building and how many cases it holds.
 */
public class BuildingCaseBean {

    private String name;
    private String city;
    private String subject_num;
    private String address;

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getSubject_num() {
        return subject_num;
    }

    public String getAddress() {
        return address;
    }
}
