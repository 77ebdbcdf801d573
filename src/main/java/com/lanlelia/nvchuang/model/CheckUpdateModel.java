/*
 * Holds the offered version as four strings, which can be read and set through camel-case
 * accessors over snake_case fields.
 */
package com.lanlelia.nvchuang.model;

/**
 * The newest version the server offers, from the "version" action's data.
 */
public class CheckUpdateModel {
    /**
     * Kept as text; comparing it with the installed version code, an int, needs a parse first.
     */
    private String version_code;
    private String version_name;
    private String download_url;
    private String update_log;

    public String getVersionCode() {
        return version_code;
    }

    public void setVersionCode(String version_code) {
        this.version_code = version_code;
    }

    public String getVersionName() {
        return version_name;
    }

    public void setVersionName(String version_name) {
        this.version_name = version_name;
    }

    public String getDownloadUrl() {
        return download_url;
    }

    public void setDownloadUrl(String download_url) {
        this.download_url = download_url;
    }

    public String getUpdateLog() {
        return update_log;
    }

    public void setUpdateLog(String update_log) {
        this.update_log = update_log;
    }
}
