/*
 * Wraps a payment response: the nested NvCoursePayResponseModel parameters and the out_trade_no
 * trade number, both read-only. toString prints the nested object through its own toString.
 */
package com.lanlelia.nvchuang.model;

public class NvCoursePayResponseParentModel {
    private NvCoursePayResponseModel appApiParameters;
    private String out_trade_no;

    public NvCoursePayResponseModel getAppApiParameters() {
        return appApiParameters;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    @Override
    public String toString() {
        return "NvCoursePayResponseParentModel{" +
                "appApiParameters=" + appApiParameters +
                ", out_trade_no='" + out_trade_no + '\'' +
                '}';
    }
}
