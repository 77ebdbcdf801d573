/*
 * Holds one course category as strings: id, title, details, status, typeid, an image and a link.
 * It is Serializable, and only id, typeid and image_url have getters.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;

public class NvChuangCourseListModel implements Serializable{
//    "id":"1",
//            "title":"教程分类",
//            "details":null,
//            "status":"1",
//            "typeid":"0",linkurl

    private String id;
    private String title;
    private String details;
    private String status;
    private String typeid;
    private String image_url;
    private String linkurl;

    public String getId() {
        return id;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getImageUrl() {
        return image_url;
    }
}
