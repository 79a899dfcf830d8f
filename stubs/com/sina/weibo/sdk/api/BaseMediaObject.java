// Stand-in for the Sina Weibo SDK, which no package registry serves: the fields every shared object has.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
