package com.wa.sdk.wa.pay.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The web-pay orders that /v2/pay/order_list.do lists for the logged-in user.
 */
public class WAPayOrderResult extends WAResult {

    private final List<WAPayReportBean> mOrderData = new ArrayList<>();

    public void add(WAPayReportBean bean) {
        mOrderData.add(bean);
    }

    public List<WAPayReportBean> getOrderData() {
        return mOrderData;
    }
}
