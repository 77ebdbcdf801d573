/*
 * Holds one activity entry and ranks entries the same way ActivitiesModel does: pinned entries
 * (to_stick above 0) first, then larger numeric main_id first, with empty ids after non-empty
 * ones. equals and hashCode use only main_id. toString starts with the same "ActivitiesModel ["
 * label as that class, so printed output does not show which of the two types produced it.
 */
package com.lanlelia.nvchuang.model;

import com.lanlelia.nvchuang.community.used.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public class AddActivitiesModel implements Serializable, Comparator {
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
     * The default -1 means not pinned. Only values above 0 count as pinned in compare.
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
     * Pinned items first, then larger numeric main_id first. Empty ids sort after non-empty ones,
     * and equal ids compare as 0.
     */
    @Override
    public int compare(Object arg0, Object arg1) {
        AddActivitiesModel m1 = (AddActivitiesModel) arg0;
        AddActivitiesModel m2 = (AddActivitiesModel) arg1;

        int ret = 0;
        // Example: one entry pinned with to_stick 1 and the other unpinned gives -1 for the pinned
        // first argument, whatever the ids are.
        if (m1.getToStick() > 0 || m2.getToStick() > 0) {
            if (m1.getToStick() > 0 && m2.getToStick() <= 0) {
                ret = -1;
            } else if (m2.getToStick() > 0 && m1.getToStick() <= 0) {
                ret = 1;
            } else if (StringUtils.isEmpty(m2.getMainId()) || StringUtils.isEmpty(m1.getMainId())) {
                // Trace: m1 id "" and m2 id "5" gives 1, so the empty id sorts later. Two empty
                // ids give 0.
                ret = StringUtils.isEmpty(m1.getMainId()) ? (StringUtils.isEmpty(m2.getMainId()) ? 0 : 1) : -1;
            } else {
                if (StringUtils.toNumber(m2.getMainId()) > StringUtils.toNumber(m1.getMainId())) {
                    ret = 1;
                } else if (StringUtils.toNumber(m2.getMainId()) < StringUtils.toNumber(m1.getMainId())) {
                    ret = -1;
                }
            }
        } else {
            if (StringUtils.isEmpty(m2.getMainId()) || StringUtils.isEmpty(m1.getMainId())) {
                ret = StringUtils.isEmpty(m1.getMainId()) ? (StringUtils.isEmpty(m2.getMainId()) ? 0 : 1) : -1;
            } else {
                // The second test uses less-than with swapped operands, which matches the
                // ActivitiesModel version. Example: "3" against "9" gives 1, so "9" sorts first.
                if (StringUtils.toNumber(m2.getMainId()) > StringUtils.toNumber(m1.getMainId())) {
                    ret = 1;
                } else if (StringUtils.toNumber(m2.getMainId()) < StringUtils.toNumber(m1.getMainId())) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AddActivitiesModel) {
            AddActivitiesModel tmp = (AddActivitiesModel) other;
            // Only main_id is compared; every other field is ignored.
            return getMainId().equals(tmp.getMainId());
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, so equal ids always share a hash.
        return getMainId() == null ? 0 : getMainId().hashCode();
    }

    public int getToStick() {
        return to_stick;
    }
}
