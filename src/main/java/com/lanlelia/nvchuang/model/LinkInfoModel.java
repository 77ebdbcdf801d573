/*
 * Holds a link preview's title, image, content and URL as strings. Only getters are present, so no
 * member here changes the fields, and toString lists all four.
 */
package com.lanlelia.nvchuang.model;

public class LinkInfoModel {
    private String title;
    private String image;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LinkInfoModel{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
