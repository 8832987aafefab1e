// Stand-in for the WeChat open SDK (not served): answers as a phone without WeChat installed.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {
    public boolean isWXAppInstalled() {
        return false;
    }

    public boolean sendReq(SendAuth.Req req) {
        return false;
    }
}
