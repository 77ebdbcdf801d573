package com.lanlelia.nvchuang.model;

import java.util.List;

/**
 * One province of the city.json asset: its name and its cities.
 */
public class ProvinceModel {
    private String text;
    private List<CityModel> children;

    public String getText() {
        return text;
    }

    public List<CityModel> getChildren() {
        return children;
    }
}
