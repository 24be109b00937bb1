/*
 * Holds a decoration cost breakdown as Strings: kitchen, parlour, toilet, bedroom, other, and a
 * total, each read and written directly.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class DecorationCalculationResult {

    private String kitchen;
    private String parlour;
    /**
     * Stored as given; nothing here checks that it equals the sum of the parts, so parts of "10",
     * "20", "30", "40" and "0" sit beside whatever total was set, even one other than "100".
     */
    private String total;
    private String toilet;
    private String bedroom;
    private String other;

    /**
     * Returns raw text; callers must parse it before doing any arithmetic.
     */
    public String getKitchen() {
        return kitchen;
    }

    public String getParlour() {
        return parlour;
    }

    public String getTotal() {
        return total;
    }

    public String getToilet() {
        return toilet;
    }

    public String getBedroom() {
        return bedroom;
    }

    public String getOther() {
        return other;
    }

    public void setKitchen(String kitchen) {
        this.kitchen = kitchen;
    }

    public void setParlour(String parlour) {
        this.parlour = parlour;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setToilet(String toilet) {
        this.toilet = toilet;
    }

    public void setBedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
