package com.lanlelia.nvchuang.model;

/**
 * Pairs an image's local file in the editor with the remote URL it was downloaded from or
 * uploaded to.
 */
public class EditorImageUrlModel {
    private String local_path;
    private String remote_url;

    public String getLocalPath() {
        return local_path;
    }

    public void setLocalPath(String local_path) {
        this.local_path = local_path;
    }

    public String getRemoteUrl() {
        return remote_url;
    }

    public void setRemoteUrl(String remote_url) {
        this.remote_url = remote_url;
    }
}
