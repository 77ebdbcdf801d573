/*
 * Holds one activity entry and also acts as a Comparator that orders activity entries: pinned ones
 * first, then by main_id read as a number, larger first. compare only looks at its two arguments,
 * so any instance can serve as the comparator. equals and hashCode depend only on main_id, so two
 * entries with the same id match in hash-based collections and in list lookups. Most fields have
 * no getter and show up only in toString.
 */
package com.lanlelia.nvchuang.model;

import com.lanlelia.nvchuang.community.used.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

// 活动数据
public class ActivitiesModel implements Serializable, Comparator {
    private String main_id;// 动态id
    private String main_title;//标题
    private String create_by;// 动态用户id
    private String create_date;// 动态发布时间

    private String address; // 活动地点
    private String sign_number;//报名人数
    private String friend_number;//参加人数
    private String main_pic;
    private String wap_url;// 活动主页链接
    private String main_des;// 活动简介
    private String share_url;// 活动分享链接
    private String create_name;

    /**
     * Starts at -1, which counts as not pinned. Only values above 0 count as pinned anywhere in
     * compare.
     */
    private int to_stick = -1; // 活动是否置顶


    public String getMainId() {
        return main_id;
    }

    @Override
    public String toString() {
        return "ActivitiesModel [main_id=" + main_id + ", main_title="
                + main_title + ", create_by=" + create_by + ", create_date="
                + create_date + ", address=" + address + ", sign_number="
                + sign_number + ", friend_number=" + friend_number
                + ", main_pic=" + main_pic + ", wap_url=" + wap_url
                + ", main_des=" + main_des + ", share_url=" + share_url + "]";
    }

    /**
     * Pinned activities come first. Otherwise the order is by main_id read as a number, larger
     * first. Empty ids sort after non-empty ones, and two empty or equal ids compare as 0.
     */
    @Override
    public int compare(Object arg0, Object arg1) {
        ActivitiesModel m1 = (ActivitiesModel) arg0;
        ActivitiesModel m2 = (ActivitiesModel) arg1;

        int ret = 0;
        // The pinned check comes first. One pinned and one unpinned entry give -1 or 1 without
        // looking at ids. Two pinned entries fall through to the same id ordering as two unpinned
        // ones.
        if (m1.getToStick() > 0 || m2.getToStick() > 0) {
            if (m1.getToStick() > 0 && m2.getToStick() <= 0) {
                ret = -1;
            } else if (m2.getToStick() > 0 && m1.getToStick() <= 0) {
                ret = 1;
            } else if (StringUtils.isEmpty(m2.getMainId()) || StringUtils.isEmpty(m1.getMainId())) {
                // Trace: m1 id "" and m2 id "5" gives 1, so m1 sorts after m2; m1 "5" and m2 ""
                // gives -1. This branch is reached only when at least one id is empty.
                ret = StringUtils.isEmpty(m1.getMainId()) ? (StringUtils.isEmpty(m2.getMainId()) ? 0 : 1) : -1;
            } else {
                if (StringUtils.toNumber(m2.getMainId()) > StringUtils.toNumber(m1.getMainId())) {
                    ret = 1;
                } else if (StringUtils.toNumber(m1.getMainId()) > StringUtils.toNumber(m2.getMainId())) {
                    ret = -1;
                }
            }
        } else {
            if (StringUtils.isEmpty(m2.getMainId()) || StringUtils.isEmpty(m1.getMainId())) {
                ret = StringUtils.isEmpty(m1.getMainId()) ? (StringUtils.isEmpty(m2.getMainId()) ? 0 : 1) : -1;
            } else {
                // Example: ids "12" and "7" both unpinned. 7 is not greater than 12, but 12 is
                // greater than 7, so the result is -1 and "12" sorts first.
                if (StringUtils.toNumber(m2.getMainId()) > StringUtils.toNumber(m1.getMainId())) {
                    ret = 1;
                } else if (StringUtils.toNumber(m1.getMainId()) > StringUtils.toNumber(m2.getMainId())) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ActivitiesModel) {
            ActivitiesModel tmp = (ActivitiesModel) other;
            // Only main_id is compared; titles, dates and the pinned flag are ignored.
            return getMainId().equals(tmp.getMainId());
        }
        // For an argument that is not an ActivitiesModel, this falls back to Object identity,
        // which is always false here.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids share a hash, which keeps hashCode consistent with
        // equals.
        return getMainId() == null ? 0 : getMainId().hashCode();
    }

    public int getToStick() {
        return to_stick;
    }
}
