package com.lanlelia.nvchuang.model;

/**
 * One course of courseMyList: a course the user has bought.
 */
public class NvMyCoursesModel {
    private String id;
    private String title;
    private String name;
    private String pic_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return pic_url;
    }
}
