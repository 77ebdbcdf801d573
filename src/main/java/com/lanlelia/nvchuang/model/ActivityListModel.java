/*
 * Serializable holder for one entry of an activity list: id, name, link and image. Only the name,
 * link and image have getters; the id can be seen only through toString.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

public class ActivityListModel implements Serializable{
    private String activity_id;
    private String activity_name;
    private String activity_url;
    private String activity_Img;

    public String getActivityUrl() {
        return activity_url;
    }

    public String getActivityName() {
        return activity_name;
    }

    public String getActivityImg() {
        return activity_Img;
    }

    @Override
    public String toString() {
        return "ActivityListModel{" +
                "activity_id='" + activity_id + '\'' +
                ", activity_name='" + activity_name + '\'' +
                ", activity_url='" + activity_url + '\'' +
                ", activity_Img='" + activity_Img + '\'' +
                '}';
    }
}
