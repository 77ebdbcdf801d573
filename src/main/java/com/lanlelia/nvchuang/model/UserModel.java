/*
 * Holds one user kept on the device, either a chat partner or a friend. Several setters write the
 * same field under different names, so callers that fill it from different sources share storage.
 * When two of those setters run on one object, the later call wins. Every field starts as null,
 * and nothing here checks or converts a value.
 */
package com.lanlelia.nvchuang.model;

/**
 * A user the app keeps locally: a chat partner in UserData or a friend in FriendsData. The callers
 * set the same values under several names (uid, head image, friend type, owner uid, ...).
 */
public class UserModel {

    private String userId;
    private String name;
    private String icon;
    private String company;
    private String position;
    private String phone;
    private String remark;
    private String letter;
    private String pinyin;
    /**
     * Only setIsFriend and setFriendType write this field; there is no setter named after it.
     * Whichever of the two runs last decides its value.
     */
    private String status;
    private String ownerId;
    private String chatWith;
    private String loginTag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getStatus() {
        return status;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }

    public void setLoginTag(String loginTag) {
        this.loginTag = loginTag;
    }

    /**
     * Writes userId, just as setUserId does.
     */
    public void setUid(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return name;
    }

    /**
     * setUserName, setRealName and setName all write name. A real name set after a user name
     * replaces it.
     */
    public void setUserName(String name) {
        this.name = name;
    }

    public void setRealName(String name) {
        this.name = name;
    }

    public String getUserIcon() {
        return icon;
    }

    /**
     * setUserIcon, setHeadImg and setIcon all store into icon. Only the last value set is kept.
     */
    public void setUserIcon(String icon) {
        this.icon = icon;
    }

    public void setHeadImg(String icon) {
        this.icon = icon;
    }

    /**
     * Stores into position, the same field that setPosition and getPosition use.
     */
    public void setJob(String position) {
        this.position = position;
    }

    /**
     * Fills pinyin. setPyinFirst below fills letter instead, which is a separate field from the
     * full pinyin.
     */
    public void setPyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPyinFirst(String letter) {
        this.letter = letter;
    }

    public void setIsFriend(String status) {
        this.status = status;
    }

    public void setFriendType(String status) {
        this.status = status;
    }

    /**
     * Writes ownerId, as setOwnerId does.
     */
    public void setOwnerUid(String ownerId) {
        this.ownerId = ownerId;
    }
}
