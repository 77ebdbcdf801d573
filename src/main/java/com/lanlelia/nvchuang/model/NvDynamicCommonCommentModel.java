/*
 * Holds one comment as nine strings. Each field is named in snake_case and has a getter and a
 * camelCase setter over it. The setters let a screen change a row in place, for example marking
 * is_hot or changing is_praise and praise_num.
 */
package com.lanlelia.nvchuang.model;

/**
 * One comment of articleCourseCommentList. is_hot is set by the list screen ("1" hot section,
 * "0" the others); is_praise is "1" when the current user praised it.
 */
public class NvDynamicCommonCommentModel {
    private String id;
    private String user_id;
    private String real_name;
    private String icon;
    private String content;
    private String create_time;
    /**
     * The count is held as text and the class does no arithmetic, so a caller changing it must
     * parse the number and write the string back.
     */
    private String praise_num;
    /**
     * Nothing here keeps this flag and praise_num in step, so update both together.
     */
    private String is_praise;
    /**
     * Stays null until the list screen sets it, as the class comment describes.
     */
    private String is_hot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public String getRealName() {
        return real_name;
    }

    public void setRealName(String realName) {
        this.real_name = realName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return create_time;
    }

    public void setCreateTime(String createTime) {
        this.create_time = createTime;
    }

    public String getPraiseNum() {
        return praise_num;
    }

    public void setPraiseNum(String praiseNum) {
        this.praise_num = praiseNum;
    }

    public String getIsPraise() {
        return is_praise;
    }

    public void setIsPraise(String isPraise) {
        this.is_praise = isPraise;
    }

    public String getIsHot() {
        return is_hot;
    }

    public void setIsHot(String isHot) {
        this.is_hot = isHot;
    }
}
