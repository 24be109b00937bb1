/*
 * Holds one city's id, name, pinyin and province id as Strings, each read and written directly
 * with no checks.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class City {

    /**
     * city_id and province_id are plain Strings; nothing here links a City to any province object,
     * so matching by province id is left to callers.
     */
    private String city_id;
    private String city_name;
    private String city_pinyin;
    private String province_id;

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setCity_pinyin(String city_pinyin) {
        this.city_pinyin = city_pinyin;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCity_pinyin() {
        return city_pinyin;
    }

    public String getProvince_id() {
        return province_id;
    }
}
