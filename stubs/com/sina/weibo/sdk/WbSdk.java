// Stand-in for the Sina Weibo SDK, which no package registry serves: its set-up entry point.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    /**
     * Unlike the SDK's install, which sets the SDK up, this only keeps the AuthInfo.
     */
    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** Whether the Weibo client is installed. */
    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
