/*
 * Records one push message as eleven strings covering dates, app and device values, ids, content,
 * a view flag and a type. Each accessor reads or writes its field directly, so every value starts
 * null and nothing is parsed or validated.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class PushMessage {
    /**
     * Both dates are raw text; ordering messages by time requires parsing them.
     */
    private String add_date;
    private String app_identifier;
    private String batch;
    /**
     * The device token and device uuid are separate values, and neither is derived from the other
     * here.
     */
    private String device_token;
    private String device_uuid;

    private String id;
    /**
     * An ids value is kept beside id as one string; any split into parts is left to the caller.
     */
    private String ids;
    private String info;
    /**
     * The view flag is a string, so marking a message read means writing the expected text through
     * setIs_view, and a null compares equal to no flag value.
     */
    private String is_view;
    /**
     * Type is free text, so any branching on it is a string comparison done by the caller.
     */
    private String type;

    private String view_date;

    public String getAdd_date() {
        return add_date;
    }

    public String getApp_identifier() {
        return app_identifier;
    }

    public String getBatch() {
        return batch;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public String getId() {
        return id;
    }

    public String getIds() {
        return ids;
    }

    public String getInfo() {
        return info;
    }

    public String getIs_view() {
        return is_view;
    }

    public String getType() {
        return type;
    }

    public String getView_date() {
        return view_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIs_view(String is_view) {
        this.is_view = is_view;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setView_date(String view_date) {
        this.view_date = view_date;
    }
}
