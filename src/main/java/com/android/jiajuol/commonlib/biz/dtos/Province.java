/*
 * Describes a province by id, name and region strings and holds its cities as a List of City. The
 * accessors pass values through unchanged.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class Province {
    /**
     * The list stays null until setCity_list is called, and the setter keeps the caller's list
     * reference, so later changes to that list show here.
     */
    private List<City> city_list;
    private String province_id;
    private String province_name;

    /**
     * The region is a free string with no set of allowed values enforced here.
     */
    private String province_region;


    public List<City> getCity_list() {
        return city_list;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getProvince_region() {
        return province_region;
    }

    public void setCity_list(List<City> city_list) {
        this.city_list = city_list;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setProvince_region(String province_region) {
        this.province_region = province_region;
    }
}
