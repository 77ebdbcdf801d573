/*
 * Holds one applicant entry: id, head image link, time, phone, name and is_sign. is_sign is the
 * only field with a setter, so it is the only one the class lets callers change in place.
 */
package com.lanlelia.nvchuang.model;

public class ApplyModel {
    private String id;
    private String headimgurl;
    private String time;
    private String phone;
    private String name;
    /**
     * Kept as a string; setIsSign replaces it as given, with no validation.
     */
    private String is_sign;

    public String getId() {
        return id;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getIsSign() {
        return is_sign;
    }

    public void setIsSign(String is_sign) {
        this.is_sign = is_sign;
    }

    @Override
    public String toString() {
        return "ApplyModel{" +
                "id='" + id + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", time='" + time + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", is_sign='" + is_sign + '\'' +
                '}';
    }
}
