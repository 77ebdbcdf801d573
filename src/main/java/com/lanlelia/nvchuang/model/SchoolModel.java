/*
 * Holds a school's name, department, start year and invite link as strings with getters only, and
 * implements Serializable.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

/**
 * 学校班级, the school object of a schoolUser reply and of a friend.
 */
public class SchoolModel implements Serializable {
    private String school_name;
    private String department_name;
    private String begin_year;
    private String invite_url;

    public String getSchoolName() {
        return school_name;
    }

    public String getDepartmentName() {
        return department_name;
    }

    public String getBeginYear() {
        return begin_year;
    }

    public String getInviteUrl() {
        return invite_url;
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones as the text null, for example
        // SchoolModel{school_name='A', department_name='null', ...}.
        return "SchoolModel{" +
                "school_name='" + school_name + '\'' +
                ", department_name='" + department_name + '\'' +
                ", begin_year='" + begin_year + '\'' +
                ", invite_url='" + invite_url + '\'' +
                '}';
    }
}
