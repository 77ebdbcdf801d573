/*
 * Field names follow the reply's snake_case keys, while the getters use camel case. examine_user
 * is the only field with a setter, so it is the one value a caller can change once a row exists.
 */
package com.lanlelia.nvchuang.model;

import java.util.List;

/**
 * 待审核同学, one row of the examine reply. examine_user: "0" waiting, "1" passed, "2" refused.
 */
public class CheckClassmatesModel {
    private String id;
    private String real_name;
    private String company;
    private String job;
    private String examine_user;
    private List<CheckSchoolModel> school;

    public String getId() {
        return id;
    }

    public String getRealName() {
        return real_name;
    }

    public String getCompany() {
        return company;
    }

    public String getJob() {
        return job;
    }

    public String getExamineUser() {
        return examine_user;
    }

    /**
     * Takes the codes listed above; any other text is stored as given.
     */
    public void setExamineUser(String examine_user) {
        this.examine_user = examine_user;
    }

    public List<CheckSchoolModel> getSchool() {
        return school;
    }
}
