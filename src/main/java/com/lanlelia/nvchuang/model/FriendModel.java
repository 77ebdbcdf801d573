/*
 * Holds a friend's id, name and icon as strings. friendName has a setter but no getter, and
 * friendIcon has neither, so toString is the only member here that reads those two.
 */
package com.lanlelia.nvchuang.model;

public class FriendModel {
    /** user_id */
    private String friendId;
    /** 姓名 */
    private String friendName;
    /** 头像 */
    private String friendIcon;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    @Override
    public String toString() {

        return "FriendModel{" +
                "friendId='" + friendId + '\'' +
                ", friendName='" + friendName + '\'' +
                ", friendIcon='" + friendIcon + '\'' +
                '}';
    }
}
