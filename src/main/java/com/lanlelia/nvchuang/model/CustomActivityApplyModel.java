package com.lanlelia.nvchuang.model;

import java.io.Serializable;

/**
 * One field of an activity's registration form, as in the "from" list of the detail and the
 * "froms" sent back: id ("N" plus a number until the server gives one), input_name and status
 * ("0" in use, "1" deleted).
 */
public class CustomActivityApplyModel implements Serializable {
    private String id;
    private String input_name;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInputName() {
        return input_name;
    }

    public void setInputName(String input_name) {
        this.input_name = input_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Covers every field, so a list's toString changes when any field of an item does.
        return "CustomActivityApplyModel{" +
                "id='" + id + '\'' +
                ", input_name='" + input_name + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
