// Stand-in for the payment SDK's web-cashier result (com.alipay.sdk.util.H5PayResultModel).
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    /** 9000 paid, 8000 in progress, 6001 cancelled, others failed. */
    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
