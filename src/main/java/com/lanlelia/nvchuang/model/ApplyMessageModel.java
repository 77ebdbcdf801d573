/*
 * Mutable holder for one incoming application: its id, the applicant's id, name and icon, a
 * description and a time. Every field has a getter and a setter. The class does not implement
 * Serializable.
 */
package com.lanlelia.nvchuang.model;

public class ApplyMessageModel {
    private String applyId;//申请的id
    private String friendId;//申请人的id
    private String friendName;//申请人的名字
    private String friendIcon;//申请人的头像
    private String applyDes;//申请的描述
    private String applyTime;//申请的时间

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendIcon() {
        return friendIcon;
    }

    public void setFriendIcon(String friendIcon) {
        this.friendIcon = friendIcon;
    }

    public String getApplyDes() {
        return applyDes;
    }

    public void setApplyDes(String applyDes) {
        this.applyDes = applyDes;
    }

    @Override
    public String toString() {
        return "ApplyMessageModel{" +
                "applyId='" + applyId + '\'' +
                ", friendId='" + friendId + '\'' +
                ", friendName='" + friendName + '\'' +
                ", friendIcon='" + friendIcon + '\'' +
                ", applyDes='" + applyDes + '\'' +
                ", applyTime='" + applyTime + '\'' +
                '}';
    }

    /**
     * The time is a plain string with no parsing or format check here.
     */
    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }
}
