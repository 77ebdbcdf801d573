package com.lanlelia.nvchuang.model;

/**
 * A community that has courses, as the discovery tab lists it (communityCourse).
 */
public class CommunityCourseModel {

    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
