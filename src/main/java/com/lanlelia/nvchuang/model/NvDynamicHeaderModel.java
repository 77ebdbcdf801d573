package com.lanlelia.nvchuang.model;

/**
 * Header of the feed (bannerAndMenu): banners shown by BannerPagerAdapter and menu entries shown
 * by NvCourseMenuAdapter.
 */
public class NvDynamicHeaderModel {

    public static class BannerBean {
        private String image_url;

        public String getImageUrl() {
            return image_url;
        }
    }

    /**
     * isSelected is the screen's own flag for the chosen entry; the server sends the images.
     */
    public static class MenuBean {
        private String title;
        private String select_image;
        private String normal_image;
        private boolean isSelected;

        public String getTitle() {
            return title;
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
    }
}
