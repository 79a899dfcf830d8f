// Stand-in for the Sina Weibo SDK, which no package registry serves: the message a share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
