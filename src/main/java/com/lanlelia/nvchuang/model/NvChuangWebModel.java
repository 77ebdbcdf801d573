/*
 * Holds a user's web record as strings; only url can be read, through getUrl.
 */
package com.lanlelia.nvchuang.model;

public class NvChuangWebModel {
    private String id;
    private String wx_openid;
    private String user_id;
    private String phone;
    private String realname;
    private String url;

    public String getUrl() {
        return url;
    }
}
