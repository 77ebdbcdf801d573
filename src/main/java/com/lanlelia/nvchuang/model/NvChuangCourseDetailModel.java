/*
 * Holds a course detail, with its counts as strings and int flags for praised, collected and
 * owned. The class has no accessors, so no member here reads the fields.
 */
package com.lanlelia.nvchuang.model;

public class NvChuangCourseDetailModel {
    //        {"id":"19","title":"\u4f60\u8981\u4e0d\u8981\u8ddf\u6211\u7ed3\u5a5a","details":"<p>\u4f60\u8981\u4e0d\u8981\u8ddf\u6211\u7ed3\u5a5a<\/p>",{"
    //praise_num":"43","collect_num":"1","comment_num":"2","is_praise":0,"is_collect":0,"is_have":0}

    private String id;
    private String title;
    private String details;
    private String praise_num;
    private String collect_num;
    private String image_url;
    private String comment_num;
    private int is_praise;
    private int is_collect;
    private int is_have;
}
