package com.example.newmic.util;

import java.io.Serializable;

/**
 * Serializable value object. Strings start as "" and numbers as 0, so a fresh instance returns no
 * nulls from its getters.
 */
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
     * Defaults to nine; setMaxCount stores any value without checks.
     */
    private int maxCount = 9;

    private int leftButtonBackground = 0;

    private String leftButtonText = "";

    private int rightButtonBackground = 0;

    private String rightButtonText = "";

    private int sendButtonBackground = 0;

    private int sendTextColor = 0;

    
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

    public void setLeftButtonBackground(int leftButtonBackground) {
        this.leftButtonBackground = leftButtonBackground;
    }

    public int getLeftButtonBackground() {
        return leftButtonBackground;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setRightButtonBackground(int rightButtonBackground) {
        this.rightButtonBackground = rightButtonBackground;
    }

    public int getRightButtonBackground() {
        return rightButtonBackground;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setSendButtonBackground(int sendButtonBackground) {
        this.sendButtonBackground = sendButtonBackground;
    }

    public int getSendButtonBackground() {
        return sendButtonBackground;
    }

    public void setSendTextColor(int sendTextColor) {
        this.sendTextColor = sendTextColor;
    }

    public int getSendTextColor() {
        return sendTextColor;
    }
}
