package com.lanlelia.nvchuang.model;

/**
 * 通讯录社群, one row of the communityContacts reply. type is set locally: "0" for the fixed
 * school entries, "1" for the server's.
 */
public class CommunityClassModel {
    private String id;
    private String name;
    private String icon;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
