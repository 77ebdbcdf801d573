/*
 * Holds one class row as four strings with getters only, so nothing in the class changes a row
 * once it is filled.
 */
package com.lanlelia.nvchuang.model;

/**
 * 社群班级, one row of the getAddressListClassList reply.
 */
public class CommunityClassesModel {
    private String id;
    /**
     * The field keeps the reply's key name class_name and is read through getClassName.
     */
    private String class_name;
    private String number;
    private String periods;

    public String getId() {
        return id;
    }

    public String getClassName() {
        return class_name;
    }

    public String getNumber() {
        return number;
    }

    public String getPeriods() {
        return periods;
    }
}
