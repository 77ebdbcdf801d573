/*
 * Holds one pay option as strings, plus an isChecked flag. The flag starts false and changes only
 * through setChecked, so a screen can use it to mark the chosen option. Only id, title_price and
 * description are readable.
 */
package com.lanlelia.nvchuang.model;

public class NvChuangPayModel {
    private String id;
    private String title;
    private String cycle;
    private String price;
    private String title_price;
    private String description;
    private String status;
    private String other;
    private String image_url;
    private String linkurl;
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getId() {
        return id;
    }

    public String getTitlePrice() {
        return title_price;
    }

    public String getDescription() {
        return description;
    }
}
