package com.lanlelia.nvchuang.model;

import java.io.Serializable;

/**
 * 团长 (community captain), the captain{} object of a community reply.
 */
public class CaptainModel implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CaptainModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
