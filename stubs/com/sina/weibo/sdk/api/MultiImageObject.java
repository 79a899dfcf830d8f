// Stand-in for the Sina Weibo SDK, which no package registry serves: several shared local images.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;

    public void setImageList(ArrayList<Uri> imageList) {
        this.imageList = imageList;
    }
}
