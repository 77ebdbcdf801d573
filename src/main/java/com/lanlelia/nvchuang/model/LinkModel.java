/*
 * Describes one link by its index, type, start, end and target, all as strings. Only index, start
 * and link have getters, so type and end are read back only through toString. start and end are
 * kept as given and are not parsed.
 */
package com.lanlelia.nvchuang.model;

public class LinkModel {
    private String index;
    private String type;
    private String start;
    private String end;
    private String link;
    public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    @Override
    public String toString() {
        return "LinkModel{" +
                "index='" + index + '\'' +
                ", type='" + type + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
