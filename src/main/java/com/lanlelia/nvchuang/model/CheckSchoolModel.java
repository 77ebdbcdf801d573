/*
 * Read-only holder of three strings: it has getters but no setters, so the values are set only
 * when the object is built from the reply.
 */
package com.lanlelia.nvchuang.model;

/**
 * 待审核同学的教育经历, one entry of CheckClassmatesModel's school list.
 */
public class CheckSchoolModel {
    private String school_name;
    private String department_name;
    private String class_name;

    public String getSchoolName() {
        return school_name;
    }

    public String getDepartmentName() {
        return department_name;
    }

    public String getClassName() {
        return class_name;
    }
}
