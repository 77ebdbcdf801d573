package com.lanlelia.nvchuang.model;

import java.util.List;

/**
 * Header of the feed (bannerAndMenu): banners shown by BannerPagerAdapter and menu entries shown
 * by NvCourseMenuAdapter.
 */
public class NvDynamicHeaderModel {
    private List<BannerBean> banner;
    private List<MenuBean> menu;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<MenuBean> getMenu() {
        return menu;
    }

    /**
     * b_type "0" opens linkurl in the web view, "1" the course whose id is real_id.
     */
    public static class BannerBean {
        private String b_type;
        private String image_url;
        private String linkurl;
        private String title;
        private String real_id;

        public String getBType() {
            return b_type;
        }

        public String getImageUrl() {
            return image_url;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getTitle() {
            return title;
        }

        public String getRealId() {
            return real_id;
        }
    }

    /**
     * isSelected is the screen's own flag for the chosen entry; the server sends the images.
     */
    public static class MenuBean {
        private String id;
        private String title;
        private String linkurl;
        private String select_image;
        private String normal_image;
        private boolean isSelected;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getSelectImage() {
            return select_image;
        }

        public String getNormalImage() {
            return normal_image;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
