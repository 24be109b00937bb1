/*
 * Holds five string values under an id and can be serialized with Java's built-in mechanism; every
 * value passes through an unchecked getter and setter.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.io.Serializable;

public class NearCompanyListCrad implements Serializable {

    /**
     * Cash is stored as text, so any arithmetic on it requires the caller to parse it.
     */
    private String cash;
    private String description;
    private String id;
    private String poster;
    private String rule;
    /**
     * A fixed value keeps serialized instances readable after fields are added or removed, which
     * the computed default would reject; change it only to refuse old serialized forms.
     */
    private static final long serialVersionUID = 1l;


    public String getCash() {
        return cash;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getPoster() {
        return poster;
    }

    public String getRule() {
        return rule;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
