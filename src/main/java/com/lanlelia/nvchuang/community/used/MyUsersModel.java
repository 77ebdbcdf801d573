/*
 * Holds a user's profile as private text fields plus lists of schools, trades and roles. toString
 * is its only method. Every field, list or not, appears in toString's output except the password,
 * which is masked.
 */
package com.lanlelia.nvchuang.community.used;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据model类
 */
public class MyUsersModel {

    private String _id;
    private String user_login;
    private String user_name;
    private String user_pwd;
    private String user_icon;        // 头像地址
    private String user_code;
    private String user_code_icon;
    private String user_sex;            // 性别
    private String user_email;
    private String user_phone;
    private String user_company;
    private String user_job;
    private String user_add_time;
    private String user_invitation_code;
    private String user_weixin;
    private String user_province_name;
    private String user_city_name;
    private String is_activation;
    /**
     * Starts null, unlike trade and role, so toString prints school=null until a list is assigned.
     */
    private List<MySchoolModel> school;    // 学校列表
    /**
     * Starts as an empty list, so toString prints trade=[] until it is replaced.
     */
    private List<TradeModel> trade = new ArrayList<TradeModel>();    // 行业列表
    /**
     * Starts as the empty string, so an unset value prints as is_auth='' rather than
     * is_auth='null'.
     */
    private String is_auth = "";            // 是否认证
    private String friend_receiver_count;
    private String friend_recipient_count;
    /**
     * Starts empty like trade, so it prints as role=[].
     */
    private List<RoleModel> role = new ArrayList<RoleModel>();        // 角色列表
    private String card_uri;                // 名片地址
    private String appKey;
    private String user_native;
    private String user_birthday;            // 生日
    private String user_interest;            // 兴趣
    private String user_personal;            // 个人简介
    private String user_school;                // 学校名
    private String is_first;                // 是否是第一次进入
    private String disclaimer;                // 声明免责提示是否显示
    private String auth_info;                // 认证原因拒绝信息
    private String is_perfect;                // 是否完善资料
    private String integrate;                // 积分
    private String invite_url;

    @Override
    public String toString() {
        // Example: with user_pwd "abc" the output holds user_pwd='****'. With null it holds
        // user_pwd='null', because the null result of the conditional concatenates as the text
        // null. Text fields are quoted, while the three lists print through their own toString.
        return "MyUsersModel{" +
                "_id='" + _id + '\'' +
                ", user_login='" + user_login + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_pwd='" + (user_pwd == null ? null : "****") + '\'' +
                ", user_icon='" + user_icon + '\'' +
                ", user_code='" + user_code + '\'' +
                ", user_code_icon='" + user_code_icon + '\'' +
                ", user_sex='" + user_sex + '\'' +
                ", user_email='" + user_email + '\'' +
                ", user_phone='" + user_phone + '\'' +
                ", user_company='" + user_company + '\'' +
                ", user_job='" + user_job + '\'' +
                ", user_add_time='" + user_add_time + '\'' +
                ", user_invitation_code='" + user_invitation_code + '\'' +
                ", user_weixin='" + user_weixin + '\'' +
                ", user_province_name='" + user_province_name + '\'' +
                ", user_city_name='" + user_city_name + '\'' +
                ", is_activation='" + is_activation + '\'' +
                ", school=" + school +
                ", trade=" + trade +
                ", is_auth='" + is_auth + '\'' +
                ", friend_receiver_count='" + friend_receiver_count + '\'' +
                ", friend_recipient_count='" + friend_recipient_count + '\'' +
                ", role=" + role +
                ", card_uri='" + card_uri + '\'' +
                ", appKey='" + appKey + '\'' +
                ", user_native='" + user_native + '\'' +
                ", user_birthday='" + user_birthday + '\'' +
                ", user_interest='" + user_interest + '\'' +
                ", user_personal='" + user_personal + '\'' +
                ", user_school='" + user_school + '\'' +
                ", is_first='" + is_first + '\'' +
                ", disclaimer='" + disclaimer + '\'' +
                ", auth_info='" + auth_info + '\'' +
                ", is_perfect='" + is_perfect + '\'' +
                ", integrate='" + integrate + '\'' +
                ", invite_url='" + invite_url + '\'' +
                '}';
    }
}
