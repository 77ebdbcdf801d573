package com.lanlelia.nvchuang.model;

/**
 * One row of the getScoreRecordList reply: what the points were for, and when.
 */
public class PointsRecordsModel {
    private String msg;
    private String create_date;

    public String getMsg() {
        return msg;
    }

    public String getCreateDate() {
        return create_date;
    }
}
