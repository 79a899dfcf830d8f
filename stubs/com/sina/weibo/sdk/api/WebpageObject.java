// Stand-in for the Sina Weibo SDK, which no package registry serves: a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
