// Stand-in for the Sina Weibo SDK, which no package registry serves: its helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A fresh unique id for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
