/*
 * Holds one school record as seven private text fields with no accessors. toString writes all
 * seven as name=value pairs in declaration order, printing null for any field that is unset.
 */
package com.lanlelia.nvchuang.community.used;

/**
 * 我的学校实体类
 */
public class MySchoolModel {

    private String school_id;                // 学校ID
    private String grade_id;                // 用户年级
    private String school_name;                // 学校名称
    private String grade_name;                // 年级名称
    private String is_authenticate;            // 是否已认证
    private String school_icon;                // 学校的图标地址
    private String school_short_name;            // 学校简称

    @Override
    public String toString() {
        return "MySchoolModel [school_id=" + school_id + ", grade_id=" + grade_id + ", school_name=" + school_name + ", grade_name=" + grade_name
                + ", is_authenticate=" + is_authenticate + ", school_icon=" + school_icon + ", school_short_name=" + school_short_name + "]";
    }
}
