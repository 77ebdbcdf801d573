/*
 * Holds three string lists for normal, medium and thumb images, in the JSON shape shown above. The
 * class is Serializable with a fixed serialVersionUID, and toString is its only reader of the
 * lists.
 */
package com.lanlelia.nvchuang.model;

import java.io.Serializable;
import java.util.List;

/**
 * {
 "normal_img" : [],
 "medium_img" : [],
 "thumb_img" : []
 }
 */
public class ImageListUrlModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<String> normal_img;
    private List<String> medium_img;
    private List<String> thumb_img;
    
	@Override
	public String toString() {
		return "ImageListUrlModel [normal_img=" + normal_img + ", medium_img="
				+ medium_img + ", thumb_img=" + thumb_img + "]";
	}
    
}
