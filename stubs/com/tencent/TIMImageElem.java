// Stand-in for the Tencent IM SDK (in-process, no server): an image element sent from a local file.
package com.tencent;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private final ArrayList<TIMImage> images = new ArrayList<TIMImage>();
    private int level;

    public TIMImageElem() { super(TIMElemType.Image); }

    /** No server makes resized copies, so the original, thumbnail and large image are all the file at path. */
    public void setPath(String path) {
        images.clear();
        for (TIMImageType type : new TIMImageType[]{TIMImageType.Original, TIMImageType.Thumb, TIMImageType.Large}) {
            images.add(new TIMImage(type, path));
        }
    }

    public void setLevel(int level) { this.level = level; }
    public ArrayList<TIMImage> getImageList() { return images; }
}
