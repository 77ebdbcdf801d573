/*
 * Holds a store course's flags, price and details link as strings, in the JSON shape shown above.
 * Flags come as text such as "1", and the price as text such as "80.00", so callers must compare
 * or parse them themselves. have_text has no getter and shows up only in toString.
 */
package com.lanlelia.nvchuang.model;

/**
 * {
    "have_text": "1", 				文档
    "have_audio": "1",				音频
    "is_user_level": "1",			会员
    "price": "80.00",				价格
    "have_video": "1",				视频
    "details_url": "",              课程链接
}
 */
public class NvCourseStoreDetailModel {
    private String have_text;
    private String have_audio;
    private String is_user_level;
    private String price;
    private String have_video;
    private String details_url;

    public String getHaveAudio() {
        return have_audio;
    }

    public String getIsUserLevel() {
        return is_user_level;
    }

    public String getPrice() {
        return price;
    }

    public String getHaveVideo() {
        return have_video;
    }

    public String getDetailsUrl() {
        return details_url;
    }

    @Override
    public String toString() {
        return "NvCourseStoreDetailModel{" +
                "have_text='" + have_text + '\'' +
                ", have_audio='" + have_audio + '\'' +
                ", is_user_level='" + is_user_level + '\'' +
                ", price='" + price + '\'' +
                ", have_video='" + have_video + '\'' +
                ", details_url='" + details_url + '\'' +
                '}';
    }
}
