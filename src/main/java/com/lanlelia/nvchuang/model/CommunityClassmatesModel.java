/*
 * Holds one classmate row as five strings. Only company and job have setters, so those two alone
 * can be replaced after the row is read.
 */
package com.lanlelia.nvchuang.model;

/**
 * 社群班级同学, one row of the getAddressListStudentList reply.
 */
public class CommunityClassmatesModel {
    private String user_id;
    private String real_name;
    private String icon;
    private String company;
    private String job;

    public String getUserId() {
        return user_id;
    }

    public String getRealName() {
        return real_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Overwrites company with whatever is given, null or empty included, because no check is made
     * here.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
