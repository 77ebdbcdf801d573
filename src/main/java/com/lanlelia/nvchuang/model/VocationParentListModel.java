package com.lanlelia.nvchuang.model;

import java.util.List;

/**
 * One industry group of the industry reply, with its industries in son.
 */
public class VocationParentListModel {
    private String id;
    private String name;
    private List<VocationChildListModel> son;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<VocationChildListModel> getSon() {
        return son;
    }
}
