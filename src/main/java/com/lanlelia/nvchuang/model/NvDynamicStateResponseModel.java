package com.lanlelia.nvchuang.model;

/**
 * Reply of articleCourseIsPraise: whether the current user praised ("1") and collected ("1") the
 * item.
 */
public class NvDynamicStateResponseModel {
    private String is_praise;
    private String is_collect;

    public String getIsPraise() {
        return is_praise;
    }

    public String getIsCollect() {
        return is_collect;
    }
}
