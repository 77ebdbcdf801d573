/*
 * Holds one education entry as eleven strings and implements Serializable. Only some fields have
 * setters: school_id, is_authenticate, representative and is_mba can only be read here.
 * getDepartment/setDepartment and getDepartmentName/setDepartmentName all go through
 * department_name, so the request's name and the reply's name always show the same value.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

/**
 * 教育经历, one row of the eduList reply (passed between screens as a Serializable extra).
 */
public class EduExpModel implements Serializable {
    private String id;
    /**
     * Has no setter, so an entry built locally keeps school_id null.
     */
    private String school_id;
    private String school_name;
    private String department_name;
    private String class_name;
    /**
     * Both years are strings, and nothing here checks that begin_year comes no later than
     * end_year.
     */
    private String begin_year;
    private String end_year;
    private String description;
    private String is_authenticate;
    private String representative;
    private String is_mba;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolId() {
        return school_id;
    }

    public String getSchoolName() {
        return school_name;
    }

    public void setSchoolName(String school_name) {
        this.school_name = school_name;
    }

    public String getDepartmentName() {
        return department_name;
    }

    public void setDepartmentName(String department_name) {
        this.department_name = department_name;
    }

    /** The eduSave request's department; the eduList reply names it department_name. */
    public String getDepartment() {
        return department_name;
    }

    /**
     * Writes department_name, so a value set here is also what getDepartmentName returns.
     */
    public void setDepartment(String department) {
        this.department_name = department;
    }

    public String getClassName() {
        return class_name;
    }

    public void setClassName(String class_name) {
        this.class_name = class_name;
    }

    public String getBeginYear() {
        return begin_year;
    }

    public void setBeginYear(String begin_year) {
        this.begin_year = begin_year;
    }

    public String getEndYear() {
        return end_year;
    }

    public void setEndYear(String end_year) {
        this.end_year = end_year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsAuthenticate() {
        // Like representative and is_mba, this flag has only a getter and keeps whatever value the
        // entry was filled with.
        return is_authenticate;
    }

    public String getRepresentative() {
        return representative;
    }

    public String getIsMba() {
        return is_mba;
    }
}
