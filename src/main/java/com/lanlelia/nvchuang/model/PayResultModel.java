package com.lanlelia.nvchuang.model;

/**
 * Reply of userPayCheck: the WeChat trade state of the order, "SUCCESS" once paid.
 */
public class PayResultModel {
    private String trade_state;

    public String getTradeState() {
        return trade_state;
    }
}
