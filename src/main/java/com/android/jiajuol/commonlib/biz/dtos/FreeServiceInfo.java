package com.android.jiajuol.commonlib.biz.dtos;

/**
 * How many free-design applications the service has taken, as a digit string.
 */
public class FreeServiceInfo {

    /**
     * Text, not a number; parse it before any arithmetic.
     */
    private String serviceNum;

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
}
