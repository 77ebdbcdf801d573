package com.lanlelia.nvchuang.model;

/**
 * One industry of an industry group; its id is what editMyUserInfo saves as user_industry.
 */
public class VocationChildListModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
