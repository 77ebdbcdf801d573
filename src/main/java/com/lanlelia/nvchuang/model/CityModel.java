package com.lanlelia.nvchuang.model;

/**
 * One city of the city.json asset: the name shown in the list and the value saved as the user's city.
 */
public class CityModel {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
