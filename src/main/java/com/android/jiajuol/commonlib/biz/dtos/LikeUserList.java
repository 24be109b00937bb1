/*
 * Carries a single record of five strings describing a user and a favorite time. It has no
 * collection field despite its name, and each value is read and written through unchecked
 * accessors.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class LikeUserList {
    /**
     * The time is kept as raw text with no parsing or format check, so any sorting or display by
     * time must parse it first.
     */
    private String favorite_time;
    private String user_base_id;
    /**
     * These two image values are separate, with no fallback between them, so a null in one is
     * never filled from the other.
     */
    private String user_imgfile;
    private String user_imgfile_l;
    private String user_nickname;

    public String getFavorite_time() {
        return favorite_time;
    }

    public String getUser_base_id() {
        return user_base_id;
    }

    public String getUser_imgfile() {
        return user_imgfile;
    }

    public String getUser_imgfile_l() {
        return user_imgfile_l;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setFavorite_time(String favorite_time) {
        this.favorite_time = favorite_time;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }

    public void setUser_imgfile(String user_imgfile) {
        this.user_imgfile = user_imgfile;
    }

    public void setUser_imgfile_l(String user_imgfile_l) {
        this.user_imgfile_l = user_imgfile_l;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }
}
