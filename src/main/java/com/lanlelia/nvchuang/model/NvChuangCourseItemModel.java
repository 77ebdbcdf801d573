/*
 * Holds one lesson entry as strings. It has no accessors, so nothing in this class reads its
 * fields.
 */
package com.lanlelia.nvchuang.model;

public class NvChuangCourseItemModel {
    private String id;
    private String title;
    private String have_video;
    private String have_audio;
    private String have_text;
    private String is_free;
    private String play_num;
    private String duration;
    private String create_time;
    private String timestr;
}
