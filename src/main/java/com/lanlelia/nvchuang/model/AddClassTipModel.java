/*
 * Holds one class entry: start year, class, school and department names and ids, school icon, head
 * count and app_status. Getters exist only for the class id, school name, school icon, class name
 * and app_status. app_status is the only field with a setter, so it is the only value the class's
 * own methods let callers change. The other fields show up only in toString.
 */
package com.lanlelia.nvchuang.model;

public class AddClassTipModel {
    private String begin_year;
    private String class_id;
    private String school_name;
    private String school_icon;
    private String num_people;
    private String department_name;
    private String class_name;
    private String school_id;
    /**
     * Stored as a string; only setAppStatus changes it after the object has been filled.
     */
    private String app_status;

    public String getClassId() {
        return class_id;
    }

    public String getSchoolName() {
        return school_name;
    }

    public String getSchoolIcon() {
        return school_icon;
    }

    public String getClassName() {
        return class_name;
    }

    public String getAppStatus() {
        return app_status;
    }

    public void setAppStatus(String app_status) {
        this.app_status = app_status;
    }

    @Override
    public String toString() {
        return "AddClassTipModel{" +
                "begin_year='" + begin_year + '\'' +
                ", class_id='" + class_id + '\'' +
                ", school_name='" + school_name + '\'' +
                ", school_icon='" + school_icon + '\'' +
                ", num_people='" + num_people + '\'' +
                ", department_name='" + department_name + '\'' +
                ", class_name='" + class_name + '\'' +
                ", school_id='" + school_id + '\'' +
                ", app_status='" + app_status + '\'' +
                '}';
    }
}
