/*
 * Holds one entry of the friends list and related records as strings. These are profile fields,
 * group and friend flags, an article, a business, a supply post with its images, and a letter. The
 * class has no accessors, so toString, which prints every field, is the only member that reads
 * them.
 */
package com.lanlelia.nvchuang.model;

public class MyFriendModel {
    /**----------------------------- 我的朋友列表 ------------------------------*/
    /** 昵称 */
    private String nick_name;
    /** 图标 */
    private String icon;
    /** 电话号码 */
    private String phone;
    /** 公司 */
    private String company;
    /** 姓名 */
    private String real_name;
    private String sys_user_id;
    private String user_grade_id;
    /** 工作 */
    private String job;
    private String userinfo_id;
    private String group_id;
    private String group_name;
    private String isFriend;
    private String group_type;

    /**
     * The article_ fields, and the business_ and supply_ fields below them, share one object with
     * the friend fields, so a single instance can carry data from any of these records.
     */
    private String article_title;
    private String category_id;
    private String friend_type;
    private String category_title;

    private String article_id;
    private String user_grade_name;
    private String freeze;
    private String article_content;

    private String business_id;
    private String business_name;
    private String user_id;
    private String card_url;
    private String supply_id;
    private String supply_title;
    private String supply_content;
    /**
     * images is the only nested object: an ImageListUrlModel holding normal, medium and thumb
     * lists. toString prints it through that class's own toString.
     */
    private ImageListUrlModel images;

    private String letter;

    /**
     * Every field is concatenated, so unset fields print as "null". In the output, letter comes
     * right after phone rather than in declaration order.
     */
    @Override
    public String toString() {
        return "MyFriendModel [nick_name=" + nick_name + ", icon=" + icon
                + ", phone=" + phone + ", letter=" + letter + ", company="
                + company + ", real_name=" + real_name + ", sys_user_id="
                + sys_user_id + ", user_grade_id=" + user_grade_id + ", job="
                + job + ", userinfo_id=" + userinfo_id + ", group_id="
                + group_id + ", group_name=" + group_name 
                + ", isFriend="+ isFriend + ", group_type=" + group_type
                + ", article_title=" + article_title + ", category_id="
                + category_id + ", friend_type=" + friend_type
                + ", category_title=" + category_title + ", article_id="
                + article_id + ", user_grade_name=" + user_grade_name
                + ", freeze=" + freeze + ", article_content=" + article_content
                + ", business_id=" + business_id + ", business_name="
                + business_name + ", user_id=" + user_id + ", card_url="
                + card_url + ", images=" + images + ", supply_id=" + supply_id
				+ ", supply_title=" + supply_title + ", supply_content=" 
                + supply_content +"]";
    }

}
