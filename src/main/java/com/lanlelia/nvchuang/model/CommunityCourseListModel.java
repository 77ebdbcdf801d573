package com.lanlelia.nvchuang.model;

/**
 * One course of a community (communityCourseList): status "0" is obligatory, others elective.
 */
public class CommunityCourseListModel {

    private String name;
    private String pic;
    private String status;
    private String detail_url;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getStatus() {
        return status;
    }

    public String getDetailUrl() {
        return detail_url;
    }
}
