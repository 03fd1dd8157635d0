/*
 * Builds the shared parts of API calls. getRequestParams returns RequestParams for BASE, preloaded
 * with the current millisecond timestamp, the method name and fixed version and client fields;
 * callers then add their own parameters. getNetErrIntent builds an Intent marking a network error.
 */
package com.alnedex.gzgw.utils;

import android.content.Intent;

import org.xutils.http.RequestParams;

public class NetUtils {
    public static final String NET_ERR = "NET_ERR";
    public static final int NET_ERR_CODE = -222;
    public static final String BASE = "http://203.0.113.10/mobile/api.php?act=appapi";


    public static RequestParams getRequestParams(String method) {
        RequestParams reqParam = new RequestParams(BASE);
        reqParam.addBodyParameter("timestamp", System.currentTimeMillis() + "");
        reqParam.addBodyParameter("method", method);
        reqParam.addBodyParameter("v", "v1");
        reqParam.addBodyParameter("client", "android");
        reqParam.addBodyParameter("app_v","1.0");
        return reqParam;
    }

    public static Intent getNetErrIntent() {
        Intent intent = new Intent();
        intent.setAction(NET_ERR);
        // The code is stored as the string "-222", so readers must use getStringExtra.
        intent.putExtra("code", NET_ERR_CODE + "");
        return intent;
    }

}
