package com.android.jiajuol.commonlib.biz.dtos;

/**
 * One choice of a filter group; icon is an image address, check marks the chosen one on screen.
 */
public class TypeList {

    private String id;
    private String name;
    private String icon;
    /**
     * Screen state only: the no-arg constructor leaves it false, so items from the server start
     * unchosen.
     */
    private boolean check;

    public TypeList() {
    }

    public TypeList(String id, String name, boolean check) {
        this.id = id;
        this.name = name;
        this.check = check;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
