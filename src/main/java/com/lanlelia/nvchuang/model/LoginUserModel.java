/*
 * Holds the signed-in user's profile as strings and maps it to the names various screens ask for.
 * Sex is stored as a code: getGender turns "1" and "2" into 男 and 女, and setGender does the
 * reverse, so those two values round-trip. The one-line getters at the end return existing fields
 * under other names; for example, getName, getNickname and getNickName all return real_name.
 * province and native_province have no accessors here and appear only in toString.
 */
package com.lanlelia.nvchuang.model;

public class LoginUserModel {
    private String user_id;
    private String openId;
    /** 公司 */
    private String company;
    /** 姓名 */
    private String real_name;
    /** 头像 */
    private String icon;
    /** 职位 */
    private String job;
    /** 电话 */
    private String phone;
    private String sex;
    private String birthday;
    private String province;
    private String city;
    /** 所属行业名称 */
    private String industry;
    private String native_province;
    private String native_city;
    /** 审核状态 */
    private String is_auth;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /** sex as shown: "1" is 男 and "2" is 女 (the codes editMyUserInfo's user_sex takes). */
    public String getGender() {
        // Any code other than "1" or "2", null included, yields an empty string, so a blank label
        // can mean either an unset or an unknown value. For example, sex "2" gives 女 and sex "0"
        // gives "".
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
    }

    public void setGender(String gender) {
        // Text other than 男 or 女 is stored unchanged. setGender("1") stores "1", which getGender
        // then shows as 男. setGender(null) stores null, which getGender shows as "".
        this.sex = "男".equals(gender) ? "1" : "女".equals(gender) ? "2" : gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRealName() {
        return real_name;
    }

    public void setRealName(String real_name) {
        this.real_name = real_name;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getNativeCity() {
        return native_city;
    }

    public void setNativeCity(String native_city) {
        this.native_city = native_city;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsAuth() {
        return is_auth;
    }

    public void setIsAuth(String is_auth) {
        this.is_auth = is_auth;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * level is not included here, so a level value never appears in this output.
     */
    @Override
    public String toString() {
        return "LoginUserModel{" +
                "birthday='" + birthday + '\'' +
                ", icon='" + icon + '\'' +
                ", sex='" + sex + '\'' +
                ", phone='" + phone + '\'' +
                ", company='" + company + '\'' +
                ", real_name='" + real_name + '\'' +
                ", province='" + province + '\'' +
                ", job='" + job + '\'' +
                ", user_id='" + user_id + '\'' +
                ", industry='" + industry + '\'' +
                ", native_province='" + native_province + '\'' +
                ", native_city='" + native_city + '\'' +
                ", city='" + city + '\'' +
                ", is_auth='" + is_auth + '\'' +
                ", openId='" + openId + '\'' +
                '}';
    }

    /** The member level a community screen shows for the user, when the server sends one. */
    private String level;

    /**
     * level has a getter only.
     */
    public String getLevel() { return level; }

    // The names the community screens call these fields by.
    public String getName() { return real_name; }
    /**
     * getNickname, getNickName and getName all return real_name, so setting real_name changes all
     * three.
     */
    public String getNickname() { return real_name; }
    public String getNickName() { return real_name; }
    public String getAvatar() { return icon; }
    public String getTitle() { return job; }
    /**
     * getTitle, getUserTitle and getPosition all return job, and getHospital returns company. Each
     * value is returned exactly as stored.
     */
    public String getUserTitle() { return job; }
    public String getPosition() { return job; }
    public String getHospital() { return company; }
    /**
     * Returns user_id, the same value as getUserId.
     */
    public String getLoginId() { return user_id; }
}
