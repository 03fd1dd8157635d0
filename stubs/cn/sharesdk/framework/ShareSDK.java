// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the SDK is not served by any
// registry). There are no platform accounts here: getPlatform only names a platform, and
// OnekeyShare hands the share to the system's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void getPlatform(Context context, String name) {
    }
}
