package com.lanlelia.nvchuang.model;

/**
 * A classmate's profile submitted for the class representative's check, pushed as an IM custom
 * message.
 */
public class CheckMessageModel {

    private String stuName;
    private String className;

    public String getStuName() {
        return stuName;
    }

    public String getClassName() {
        return className;
    }
}
