/*
 * Holds a course page response: banner entries, a user-type list, and a userhavetype list whose
 * element type is open. Only usertype is readable, through getUsertype, and each UsertypeBean
 * exposes just its id and title. BannerBean and the other bean fields have no accessors here.
 */
package com.lanlelia.nvchuang.model;

import java.util.List;

public class NewCourseModel {
    public List<UsertypeBean> getUsertype() {
        return usertype;
    }

    private List<BannerBean> banner;
    /**
     * userhavetype is List<?>, so its element type is not fixed, and any reader sees its elements
     * only as Object.
     */
    private List<?> userhavetype;
    private List<UsertypeBean> usertype;

    public static class BannerBean {
        private String id;
        private String b_type;
        private String image_url;
        private String linkurl;
        private String title;
        private String other;
        private String create_time;
        private String status;
        private String real_id;
    }

    /**
     * Prices and cycles stay strings, as in the sample above, for example price "500" and cycle
     * "6", and are not parsed here.
     */
    public static class UsertypeBean {
        /**
         * id : 1
         * title : 定制课
         * cycle : 6
         * price : 500
         * title_price : 源创价
         * description : 未上传
         * status : 1
         * other : 6
         * image_url :
         * linkurl :
         */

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

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
