// Stand-in for the Sina Weibo SDK, which no package registry serves: shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
