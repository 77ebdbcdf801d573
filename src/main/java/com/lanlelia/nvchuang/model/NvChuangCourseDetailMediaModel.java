package com.lanlelia.nvchuang.model;

public class NvChuangCourseDetailMediaModel {
//    "content": "Uploads\/audio\/20160829\/57c393cd5a95a.mp3",
//        "id": "32",
//        "uuid": "57c393ce4913b",
//        "duration": "50"
    private String content;
    private String id;
    private String uuid;
    /**
     * duration is an int, so a missing value reads as 0; the sample gives "50".
     */
    private int duration;
    /**
     * The media the lesson plays: the audio URL, or the LeCloud video id.
     */
    private String vuid;

    public String getContent() {
        return content;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVuid() {
        return vuid;
    }
}
