/*
 * Holds one community header menu item: an icon URL, a link URL, a name, its id and its community
 * id. The class has no setters. getLinkUrl, getIcon and getTitle return the same values as getUrl,
 * getIconUrl and getName.
 */
package com.lanlelia.nvchuang.model;

public class HeaderMenuModel {
    private String icon_url;
    private String id;
    private String community_id;
    private String url;
    private String name;

    public String getIconUrl() {
        return icon_url;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    // The names the community header menus call these fields by.
    public String getLinkUrl() {
        return url;
    }

    public String getIcon() {
        return icon_url;
    }

    public String getTitle() {
        return name;
    }

    @Override
    public String toString() {
        return "HeaderMenuModel{" +
                "icon_url='" + icon_url + '\'' +
                ", id='" + id + '\'' +
                ", community_id='" + community_id + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
