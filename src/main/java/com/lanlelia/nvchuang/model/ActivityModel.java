/*
 * Holds a summary of one activity, with getters for id, detail link, title, status, state, counts,
 * type, tip and image. site and create_time have no getters and appear only in toString. The class
 * does not implement Serializable, so it cannot go through Java serialization the way
 * ActivityDetailModel can.
 */
package com.lanlelia.nvchuang.model;

public class ActivityModel {
    private String site;
    private String id;
    private String detail_url;
    private String status;
    private String title;
    private String create_time;
    /**
     * Both counts are strings as received, so they need parsing before any numeric comparison.
     */
    private String enroll_num;
    private String read_num;
    private String type;
    private String tip;
    private String imgurl;
    private String state;
    public String getId() {
        return id;
    }

    public String getDetailUrl() {
        return detail_url;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getEnrollNum() {
        return enroll_num;
    }

    public String getReadNum() {
        return read_num;
    }

    public String getType() {
        return type;
    }

    public String getTip() {
        return tip;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ActivityModel{" +
                "site='" + site + '\'' +
                ", id='" + id + '\'' +
                ", detail_url='" + detail_url + '\'' +
                ", title='" + title + '\'' +
                ", status='" + status + '\'' +
                ", create_time='" + create_time + '\'' +
                ", enroll_num='" + enroll_num + '\'' +
                ", read_num='" + read_num + '\'' +
                ", type='" + type + '\'' +
                ", tip='" + tip + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
