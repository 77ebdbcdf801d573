package com.lanlelia.nvchuang.model;

/**
 * A user who praised a dynamic (getDynamicPraise); id is the user's id.
 */
public class PraiseModel {

    private String id;
    private String userName;
    private String userIcon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
