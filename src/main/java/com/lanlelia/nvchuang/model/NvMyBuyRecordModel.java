package com.lanlelia.nvchuang.model;

/**
 * One purchase of courseConsumptionRecord: the course's title, what was paid (fen), how
 * (pay_type "0" WeChat, "1" balance) and when.
 */
public class NvMyBuyRecordModel {
    private String title;
    private String fee;
    private String pay_type;
    private String create_time;

    public String getTitle() {
        return title;
    }

    public String getFee() {
        return fee;
    }

    public String getPayType() {
        return pay_type;
    }

    public String getCreateTime() {
        return create_time;
    }
}
