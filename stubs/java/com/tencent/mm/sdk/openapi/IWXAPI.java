package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API (billing): no WeChat app is there, so a request is not sent
 * and sendReq answers false.
 */
public class IWXAPI {

    private static PayReq lastReq;

    IWXAPI() {
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(PayReq req) {
        lastReq = req;
        return false;
    }

    /** for tests: the last request handed to sendReq */
    public static PayReq getLastReq() {
        return lastReq;
    }
}
