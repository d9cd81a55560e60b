package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry). Billing stand-in
 * that answers unpaid: with no Alipay app or service to hand the order to, pay returns the
 * cancelled status 6001.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消(未安装支付宝)};result={}";
    }
}
