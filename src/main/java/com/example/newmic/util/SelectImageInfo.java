/*
 * Holds one picked image's path, thumbnail, title, crop box, rotation and filter type, plus
 * options for the picker screen such as the maximum selection count and button backgrounds and
 * texts. Every field starts at an empty string or zero except maxCount, which starts at 9, so a
 * new instance holds no null strings unless a setter is given null. As a Serializable object it
 * can be passed whole between components.
 */
package com.example.newmic.util;

import java.io.Serializable;

public class SelectImageInfo implements Serializable {

    private String path = "";
    
    private String thumbPath = "";
    
    private String title = "";
    
    private int cropX = 0;
    
    private int cropY = 0;
 
    private int cropWidth = 0;
    
    private int cropHeight = 0;
    
    private int rotation = 0;
        
    private int filterType = 0;
    
    /**
     * Default cap on how many images may be selected.
     */
    private int maxCount = 9;

    private int leftButtonBackground = 0;

    /**
     * No setter in this class writes this field, so on a new instance it stays an empty string.
     */
    private String leftButtonText = "";

    private int rightButtonBackground = 0;

    private String rightButtonText = "";

    /**
     * No setter in this class writes this field or sendTextColor, so both stay zero on a new
     * instance.
     */
    private int sendButtonBackground = 0;

    private int sendTextColor = 0;

    // Kept for the caller; the picker does not read them.
    private String subtitle = "";

    private String mode = "";

    private int style = 0;

    private int backgroundColorRes = 0;

    private int titleColor = 0;

    private int checkResource = 0;

    
    public void setPath(String path) {
        this.path = path;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setCropWidth(int width) {
        cropWidth = width;
    }
    
    public int getCropWidth() {
        return cropWidth;
    }
    
    public void setCropHeight(int height) {
        cropHeight = height;
    }
    
    public int getCropHeight() {
        return cropHeight;
    }
    
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
    public int getMaxCount() {
        return maxCount;
    }
    
    public void setThumbPath(String path) {
        this.thumbPath = path;
    }
    
    public String getThumbPath() {
        return thumbPath;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    
    public int getRotation() {
        return rotation;
    }
    
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
    
    public int getFilterType() {
        return filterType;
    }

    public int getLeftButtonBackground() {
        return leftButtonBackground;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public int getRightButtonBackground() {
        return rightButtonBackground;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public int getSendButtonBackground() {
        return sendButtonBackground;
    }

    public int getSendTextColor() {
        return sendTextColor;
    }

    /** The back button is the picker's left button. */
    public void setBackResource(int backResource) {
        // Stored under the left button field, so getLeftButtonBackground returns this value.
        leftButtonBackground = backResource;
    }

    public void setRightText(String rightText) {
        // Stored as the right button text and read back through getRightButtonText.
        rightButtonText = rightText;
    }

    /** Any non-zero value shows the picker's camera button. */
    public void setRightResource(int rightResource) {
        rightButtonBackground = rightResource;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setCheckBoxResource(int checkBoxResource) {
        // Writes the same field as setCheckResource, so whichever of the two is called last sets
        // the value.
        checkResource = checkBoxResource;
    }

    public void setCheckResource(int checkResource) {
        this.checkResource = checkResource;
    }
}
