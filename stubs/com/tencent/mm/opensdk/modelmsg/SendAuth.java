// Stand-in for the WeChat open SDK (not served): the auth request WechatLoginHelper sends.
package com.tencent.mm.opensdk.modelmsg;

public final class SendAuth {
    /**
     * This is a bare field holder, whereas the SDK's Req extends BaseReq.
     */
    public static class Req {
        public String scope;
        public String state;
    }
}
