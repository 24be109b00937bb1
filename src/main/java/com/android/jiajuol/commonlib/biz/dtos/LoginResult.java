/*
 * Pairs an auth_token string with a user_base_id string; both are plain mutable fields, null until
 * set and never validated here.
 */
package com.android.jiajuol.commonlib.biz.dtos;

public class LoginResult {
    private String auth_token;
    private String user_base_id;

    public String getAuth_token() {
        return auth_token;
    }

    public String getUser_base_id() {
        return user_base_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }
}
