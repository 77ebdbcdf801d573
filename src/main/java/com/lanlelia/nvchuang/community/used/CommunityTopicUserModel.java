/*
 * Serializable holder for the author shown on a topic, comment or support entry, every value a
 * string. Each original field has camel-case accessors, and the alias block at the end adds more
 * names for the same fields, so several getters and setters share one value. Three fields declared
 * after toString widen the model but are not printed by it.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

/*用户信息*/
public class CommunityTopicUserModel implements Serializable {

    /*企业  职位*/
    private String user_job;
        /*企业*/
    private String user_company;
    /* 用户昵称*/
    private String user_name;
    /*用户标识*/
    private String user_id;
    /*用户头像*/
    private String user_icon;
    /*学校简称*/
    private String school_short_name;
    //手机号码
    private String user_phone;
    /**
     * experience and experience_name have no accessors; experience_level is read by getLevel as
     * well as getExperienceLevel.
     */
    private String experience_level;
    private String experience;
    private String experience_name;

    public String getUserJob() {
        return user_job;
    }

    public void setUserJob(String user_job) {
        this.user_job = user_job;
    }

    public String getUserCompany() {
        return user_company;
    }

    public void setUserCompany(String user_company) {
        this.user_company = user_company;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getUserIcon() {
        return user_icon;
    }

    public void setUserIcon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getSchoolShortName() {
        return school_short_name;
    }

    public void setSchoolShortName(String school_short_name) {
        this.school_short_name = school_short_name;
    }

    public String getExperienceLevel() {
        return experience_level;
    }

    public void setExperienceLevel(String experience_level) {
        this.experience_level = experience_level;
    }

    @Override
    public String toString() {
        // user_phone, experience and experience_name appear only here; user_city, user_sex and
        // description are left out.
        return "CommunityTopicUserModel{" +
                "user_job='" + user_job + '\'' +
                ", user_company='" + user_company + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_icon='" + user_icon + '\'' +
                ", school_short_name='" + school_short_name + '\'' +
                ", user_phone='" + user_phone + '\'' +
                ", experience_level='" + experience_level + '\'' +
                ", experience='" + experience + '\'' +
                ", experience_name='" + experience_name + '\'' +
                '}';
    }

    /**
     * user_city has getCity but no setter in this class; user_sex and description have setters but
     * no getters.
     */
    private String user_city;
    private String user_sex;
    private String description;

    // The names the topic and comment screens call these fields by.
    public String getName() { return user_name; }
    public String getRealName() { return user_name; }
    public void setRealName(String user_name) { this.user_name = user_name; }
    public void setNickname(String user_name) { this.user_name = user_name; }
    public void setNickName(String user_name) { this.user_name = user_name; }
    /**
     * getAvatar, getAvatarUrl, getHeadUrl and getUserIcon all read user_icon.
     */
    public String getAvatar() { return user_icon; }
    public void setAvatar(String user_icon) { this.user_icon = user_icon; }
    public String getAvatarUrl() { return user_icon; }
    public String getHeadUrl() { return user_icon; }
    /**
     * getJob, getJobTitle and getPosition read user_job; setTitle and setUserTitle write it, same
     * as setUserJob.
     */
    public String getJob() { return user_job; }
    public String getJobTitle() { return user_job; }
    public String getPosition() { return user_job; }
    public void setTitle(String user_job) { this.user_job = user_job; }
    public void setUserTitle(String user_job) { this.user_job = user_job; }
    public String getCompany() { return user_company; }
    /**
     * setHospital writes user_company, which getCompany and getUserCompany return.
     */
    public void setHospital(String user_company) { this.user_company = user_company; }
    public String getSchool() { return school_short_name; }
    /**
     * setStatusText writes school_short_name, so a value set here is what getSchool and
     * getSchoolShortName return.
     */
    public void setStatusText(String school_short_name) { this.school_short_name = school_short_name; }
    public String getCity() { return user_city; }
    public String getLevel() { return experience_level; }
    public void setLevel(String experience_level) { this.experience_level = experience_level; }
    public void setDescription(String description) { this.description = description; }
    public void setSex(String user_sex) { this.user_sex = user_sex; }
}
