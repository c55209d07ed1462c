/*
 * Report result that adds an order status to WAResult. It defines the ORDER_STATUS_* codes that
 * WAPayReportBean's orderStatus also uses, and maps pay status codes onto them.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 上报结果
 */
public final class WAPayReportResult extends WAResult {
    /**
     * 订单直接失败
     */
    public static final int ORDER_STATUS_FAILED = 2;
    /**
     * 支付成功
     */
    public static final int ORDER_STATUS_SUCCESS = 1;
    /**
     * 平台订单取消
     */
    public static final int ORDER_STATUS_CANCELED = 3;

    /**
     * 平台结果校验失败
     */
    public static final int ORDER_STATUS_PLATFORM_CHECKING_FAILED = 4;

    // 订单状态
    private int orderStatus;

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Maps 200 to ORDER_STATUS_SUCCESS (1) and -100 to ORDER_STATUS_CANCELED (3). Every other
     * value, e.g. 500 or 0, falls through to ORDER_STATUS_FAILED (2), so
     * ORDER_STATUS_PLATFORM_CHECKING_FAILED is never produced here.
     */
    public static int fromPayStatus(int payStatus) {
        switch (payStatus) {
            case 200: // 支付成功
                return ORDER_STATUS_SUCCESS;
            case -100: // 用户取消
                return ORDER_STATUS_CANCELED;
        }
        return ORDER_STATUS_FAILED;
    }

    @Override
    public String toString() {
        return "WAPayReportResult{" +
                "orderStatus=" + orderStatus +
                "} " + super.toString();
    }
}
