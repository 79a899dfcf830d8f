// Stand-in for the Sina Weibo SDK, which no package registry serves: a shared local video.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject extends BaseMediaObject {
    public Uri videoPath;
}
