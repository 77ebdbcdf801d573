package com.lanlelia.nvchuang.model;

/**
 * One course of courseStoreList. Prices are in fen; an empty or "0" promotion_price means no
 * promotion, a member_price of "0" means members watch free.
 */
public class NvCourseStoreModel {
    private String id;
    private String title;
    private String cover;
    private String price;
    private String member_price;
    private String promotion_price;
    private String play_num;
    private String teacher;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getMemberPrice() {
        return member_price;
    }

    public String getPromotionPrice() {
        return promotion_price;
    }

    public String getPlayNum() {
        return play_num;
    }

    public String getTeacher() {
        return teacher;
    }
}
