/*
 * Describes one favorited photo with nine strings: favorite values, three image variants, a photo
 * id and the favoriting user's id, image and nickname. Each accessor reads or writes its field
 * directly, with no checks.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class PhotoFavorite {
    /**
     * The favorite id and time identify the favorite itself, separate from photo_id, so one photo
     * can appear in several instances that differ only in these values.
     */
    private String favorite_id;
    private String favorite_time;
    private String photo_id;
    /**
     * The three image variants are independent, and no getter substitutes one for another when its
     * value is null.
     */
    private String photo_img_l;
    private String photo_img_m;
    private String photo_img_s;
    /**
     * Only one user image value is kept here, unlike the pair of image values on LikeUserList.
     */
    private String user_base_id;
    private String user_imgfile;
    private String user_nickname;

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getFavorite_time() {
        return favorite_time;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public String getPhoto_img_l() {
        return photo_img_l;
    }

    public String getPhoto_img_m() {
        return photo_img_m;
    }

    public String getPhoto_img_s() {
        return photo_img_s;
    }

    public String getUser_base_id() {
        return user_base_id;
    }

    public String getUser_imgfile() {
        return user_imgfile;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setFavorite_time(String favorite_time) {
        this.favorite_time = favorite_time;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public void setPhoto_img_l(String photo_img_l) {
        this.photo_img_l = photo_img_l;
    }

    public void setPhoto_img_m(String photo_img_m) {
        this.photo_img_m = photo_img_m;
    }

    public void setPhoto_img_s(String photo_img_s) {
        this.photo_img_s = photo_img_s;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }

    public void setUser_imgfile(String user_imgfile) {
        this.user_imgfile = user_imgfile;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }
}
