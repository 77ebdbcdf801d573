/*
 * Holds one label record as strings: its id, its text, an agree count, the uid it came from and a
 * user id.
 */
package com.lanlelia.nvchuang.model;

public class LabelModel {
    /** {"id","1","label","金融","agree_count","10","from_uid","0"},*/
    private String id;
    private String label;
    private String agree_count;
    private String from_uid;
    /**
     * user_id can be set, but unlike the other four fields it is left out of toString.
     */
    private String user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * agree_count is stored as text, for example "10", and is neither parsed nor checked here.
     */
    public void setAgreeCount(String agree_count) {
        this.agree_count = agree_count;
    }

    public void setFromUid(String from_uid) {
        this.from_uid = from_uid;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "LabelModel{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", agree_count='" + agree_count + '\'' +
                ", from_uid='" + from_uid + '\'' +
                '}';
    }
}
