/*
 * Holds one remark as four private text fields: id, description, picture and link. Only the
 * description and the picture have getters, and toString prints all four.
 */
package com.lanlelia.nvchuang.community.used;

/**
 * 云社区备注Mode类
 */
public class RemarksModel {

    private String main_id;                        // 主题ID
    private String main_des;                    // 主题备注
    private String main_pic;                    // 主题图片
    private String main_url;                    // 主题跳转链接

    public String getMainDes() {
        return main_des;
    }

    public String getMainPic() {
        return main_pic;
    }

    @Override
    public String toString() {
        return "RemarksModel [main_id=" + main_id + ", main_des=" + main_des + ", main_pic=" + main_pic + ", main_url=" + main_url + "]";
    }
}
