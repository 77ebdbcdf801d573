/*
 * Holds one school record: name, short name, pyin fields, location ids, type, icon, head count and
 * several flags. Only the school name has a getter. Every other field can be seen only through
 * toString.
 */
package com.lanlelia.nvchuang.model;

public class AddClassTipSchoolModel {
    private String pyin;
    private String school_name;
    private String status;
    private String indexed;
    private String province_id;
    private String type;
    private String school_id;
    private String city_id;
    private String state_id;
    private String pyin_first;
    private String school_icon;
    private String school_short_name;
    private String num_people;
    /**
     * is_hot and have_mba are strings as received, not booleans, so any test on them needs a
     * string comparison.
     */
    private String is_hot;
    private String update_date;
    private String have_mba;

    public String getSchoolName() {
        return school_name;
    }

    @Override
    public String toString() {
        return "AddClassTipSchoolModel{" +
                "pyin='" + pyin + '\'' +
                ", school_name='" + school_name + '\'' +
                ", status='" + status + '\'' +
                ", indexed='" + indexed + '\'' +
                ", province_id='" + province_id + '\'' +
                ", type='" + type + '\'' +
                ", school_id='" + school_id + '\'' +
                ", city_id='" + city_id + '\'' +
                ", state_id='" + state_id + '\'' +
                ", pyin_first='" + pyin_first + '\'' +
                ", school_icon='" + school_icon + '\'' +
                ", school_short_name='" + school_short_name + '\'' +
                ", num_people='" + num_people + '\'' +
                ", is_hot='" + is_hot + '\'' +
                ", update_date='" + update_date + '\'' +
                ", have_mba='" + have_mba + '\'' +
                '}';
    }
}
