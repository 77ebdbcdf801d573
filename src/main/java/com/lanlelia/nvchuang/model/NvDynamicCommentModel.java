package com.lanlelia.nvchuang.model;

import java.util.List;

/**
 * Reply of articleCourseCommentList: the hot comments (first page only) and one page of the
 * other comments, newest first.
 */
public class NvDynamicCommentModel {
    private List<NvDynamicCommonCommentModel> hot;
    private List<NvDynamicCommonCommentModel> common;

    public List<NvDynamicCommonCommentModel> getHot() {
        return hot;
    }

    public List<NvDynamicCommonCommentModel> getCommon() {
        return common;
    }
}
