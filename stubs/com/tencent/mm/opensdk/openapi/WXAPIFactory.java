// Stand-in for the WeChat open SDK (not served): hands out the IWXAPI stand-in.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Ignores every argument, unlike the SDK.
        return new IWXAPI();
    }
}
