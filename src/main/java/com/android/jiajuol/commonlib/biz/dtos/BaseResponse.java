package com.android.jiajuol.commonlib.biz.dtos;

/**
 * Envelope of every server answer: code "1000" is success, "1002" means the login is missing or
 * has expired; time_stamp is the server time in milliseconds; ctrl_options, when present, holds the
 * red-dot flags of the tabs.
 */
public class BaseResponse<T> {

    private String code;
    private String description;
    private T data;
    /**
     * Milliseconds exceed int range, so parse time_stamp as a long.
     */
    private String time_stamp;
    /**
     * Null when the answer carries no red-dot flags.
     */
    private CtrlOptions ctrl_options;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getData() {
        return data;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public CtrlOptions getCtrl_options() {
        return ctrl_options;
    }
}
