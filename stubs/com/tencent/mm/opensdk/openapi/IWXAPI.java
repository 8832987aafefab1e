// Stand-in for the WeChat open SDK (not served): answers as a phone without WeChat installed.
package com.tencent.mm.opensdk.openapi;

import com.garrilix.common.bean.tx.WechatBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {
    /**
     * Always false; the SDK checks for WeChat.
     */
    public boolean isWXAppInstalled() {
        return false;
    }

    public boolean sendReq(SendAuth.Req req) {
        return false;
    }

    /** The sign-in service's trade of an auth code for the profile: without WeChat no code is valid. */
    public WechatBean getUserInfo(String code) {
        return null;
    }
}
