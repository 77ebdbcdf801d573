/*
 * Four status strings with no getters or setters; their values can be read only through toString.
 */
package com.lanlelia.nvchuang.model;

//APP资料完整度
public class AppDataModel {
    private String connectStatus;
    private String userStatus;
    private String applyStatus;
    private String sendStatus;

    @Override
    public String toString() {
        return "AppDataModel{" +
                "connectStatus='" + connectStatus + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", applyStatus='" + applyStatus + '\'' +
                ", sendStatus='" + sendStatus + '\'' +
                '}';
    }
}
