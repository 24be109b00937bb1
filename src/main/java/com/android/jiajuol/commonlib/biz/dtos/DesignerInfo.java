/*
 * Holds a designer profile: id, name, two logo values, price, description, seller company name and
 * label as Strings, plus a list of that designer's cases as DecorationCase objects. Values are
 * stored and returned directly with no checks, so any value never set reads as null.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class DesignerInfo {

    private String designer_id;
    private String designer_name;
    /**
     * designer_logo and designer_logo_l are separate fields; setting one leaves the other
     * unchanged, and nothing here falls back from one to the other.
     */
    private String designer_logo;
    private String designer_logo_l;
    /**
     * Kept as text, so callers must parse it before any comparison or sorting by price.
     */
    private String designer_price;
    private String designer_description;
    private String seller_company_name;
    private String label;

    /**
     * Null until set; each element is a full DecorationCase with its own lists, so walking them
     * needs null checks at each level.
     */
    private List<DecorationCase> subject_list;

    public void setDesigner_id(String designer_id) {
        this.designer_id = designer_id;
    }

    public void setDesigner_name(String designer_name) {
        this.designer_name = designer_name;
    }

    public void setDesigner_logo(String designer_logo) {
        this.designer_logo = designer_logo;
    }

    public void setDesigner_logo_l(String designer_logo_l) {
        this.designer_logo_l = designer_logo_l;
    }

    public void setDesigner_price(String designer_price) {
        this.designer_price = designer_price;
    }

    public void setDesigner_description(String designer_description) {
        this.designer_description = designer_description;
    }

    public void setSeller_company_name(String seller_company_name) {
        this.seller_company_name = seller_company_name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list are seen
     * through getSubject_list.
     */
    public void setSubject_list(List<DecorationCase> subject_list) {
        this.subject_list = subject_list;
    }

    public String getDesigner_id() {
        return designer_id;
    }

    public String getDesigner_name() {
        return designer_name;
    }

    public String getDesigner_logo() {
        return designer_logo;
    }

    public String getDesigner_logo_l() {
        return designer_logo_l;
    }

    public String getDesigner_price() {
        return designer_price;
    }

    public String getDesigner_description() {
        return designer_description;
    }

    public String getSeller_company_name() {
        return seller_company_name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the stored list itself, or null if none was set, so a caller that modifies the
     * result changes this profile's list.
     */
    public List<DecorationCase> getSubject_list() {
        return subject_list;
    }
}
