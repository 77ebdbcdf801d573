package com.lanlelia.nvchuang.model;

/**
 * Reply of articleCoursePraise, articleCourseCollectEdit and articleCourseCommentEdit: the id of
 * the praise, collect or comment, the item's new count and the new state ("1" on, "0" off).
 */
public class NvDeliverResponseModel {
    private String id;
    private String count;
    private String state;

    public String getId() {
        return id;
    }

    public String getCount() {
        return count;
    }

    public String getState() {
        return state;
    }
}
