package com.lanlelia.nvchuang.model;

/**
 * The JSON of an IM custom message: its type and, by type, the payload under its own key (data
 * for friend applications).
 */
public class CustomModel {

    private String type;
    private ApplyMessageModel data;
    private CheckMessageModel checkData;
    private DynamicNewMsgModel dynamicNewMsgData;
    private LinkInfoModel linkInfoData;
    private CommunityNewMsgModel topicMsgData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ApplyMessageModel getData() {
        return data;
    }

    public void setData(ApplyMessageModel data) {
        this.data = data;
    }

    public CheckMessageModel getCheckData() {
        return checkData;
    }

    public DynamicNewMsgModel getDynamicNewMsgData() {
        return dynamicNewMsgData;
    }

    public LinkInfoModel getLinkInfoData() {
        return linkInfoData;
    }

    public CommunityNewMsgModel getTopicMsgData() {
        return topicMsgData;
    }
}
