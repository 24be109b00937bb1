/*
 * Holds a budget result as three strings (total, material and manual) together with the
 * UserChooseGuiBean selection it belongs to. The fields are public and also reachable through
 * plain getters and setters.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

/**
 * Description : 预算
 */
public class PriceBean{
    public String manual;
    public String total;
    public String material;
    public UserChooseGuiBean guiBean;

    public UserChooseGuiBean getGuiBean() {
        return guiBean;
    }

    public String getManual() {
        return manual;
    }

    public String getMaterial() {
        return material;
    }

    public String getTotal() {
        return total;
    }

    public void setGuiBean(UserChooseGuiBean guiBean) {
        this.guiBean = guiBean;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
