/*
 * Holds the user's own profile as strings, with getters only. Each getter returns the stored
 * string unchanged. user_interest, user_personal, user_email and user_industry_id have no getter,
 * and there is no toString, so those four cannot be read through this class.
 */
package com.lanlelia.nvchuang.model;

/**
 * 个人信息
 */
public class MyUserInfoModel {
    private String user_id;
    private String user_icon;
    private String user_phone;
    private String user_sex;
    private String user_name;
    private String user_company;
    private String user_job;
    private String user_birthday;
    private String user_native;
    private String user_city;
    private String user_interest;
    private String user_personal;
    private String user_weixin;
    private String user_industry;
    private String user_email;
    private String user_industry_id;
    private String is_auth;

    public String getUserId() {
        return user_id;
    }

    public String getUserIcon() {
        return user_icon;
    }

    /**
     * Returns the stored value as it is; this class does not turn it into a gender label.
     */
    public String getUserSex() {
        return user_sex;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserCompany() {
        return user_company;
    }

    public String getUserJob() {
        return user_job;
    }

    public String getUserPhone() {
        return user_phone;
    }

    public String getUserWeixin() {
        return user_weixin;
    }

    public String getUserCity() {
        return user_city;
    }

    public String getUserNative() {
        return user_native;
    }

    public String getUserBirthday() {
        return user_birthday;
    }

    public String getIsAuth() {
        return is_auth;
    }

    public String getUserIndustry() {
        return user_industry;
    }
}
