/*
 * Holds the parameters a payment request needs as read-only strings: app id, partner id, prepay
 * id, timestamp, nonce, package and sign.
 */
package com.lanlelia.nvchuang.model;

import com.google.gson.annotations.SerializedName;

public class NvCoursePayResponseModel {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String timestamp;
    private String noncestr;
    /**
     * package is a Java keyword, so Gson's SerializedName maps the JSON key "package" onto
     * packageX. Renaming the field keeps this mapping, but removing the annotation would leave the
     * value unfilled.
     */
    @SerializedName(value = "package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Every field is printed, sign included.
     */
    @Override
    public String toString() {
        return "NvCoursePayResponseModel{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", packageX='" + packageX + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
