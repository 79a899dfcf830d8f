/*
 * Bundles the fields of a share request for the QQ share SDK, and offers a factory that fills them
 * with fixed texts and links chosen by share type. The audio type gets title, image, target,
 * summary, audio link and app name. The default type gets the same fields except the audio link,
 * and the image type gets no text fields at all. Any other type gets a third fixed set, and both
 * QQ zone flags are set whatever the type.
 */
package com.ixvavan.readbook.bean;

import com.tencent.connect.share.QQShare;

public class QQShareInfo {
    private String title; //要分享的标题
    private String imageUrl; //要分享的图片
    private String targetUrl; //要分享的链接
    private String audioUrl; //要分享的音频地址
    private String summary; //要分享的摘要
    private String appName; //应用名称
    private boolean isShareQQzone; //是否分享到qq空间
    private boolean isHideQQzone; //要隐藏前往QQ空间按钮

    /**
     * type is compared with the QQShare.SHARE_TO_QQ_TYPE_* constants; for SHARE_TO_QQ_TYPE_IMAGE
     * the returned object's title, links, summary and app name stay null.
     */
    public static QQShareInfo createQQShare(int type, boolean isShareQQzone, boolean isHideQQzone) {
        QQShareInfo qqShare = new QQShareInfo();
        if (type == QQShare.SHARE_TO_QQ_TYPE_AUDIO) { //音乐
            qqShare.setTitle("不要每天陪我聊天因为我害怕会喜欢上你");
            qqShare.setImageUrl("http://y.gtimg.cn/music/photo_new/T002R300x300M000003KIU6V02sS7C.jpg?max_age=2592000");
            qqShare.setTargetUrl("http://c.y.qq.com/v8/playsong.html?songid=109325260&songmid=000kuo2H2xJqfA&songtype=0&source=mqq&_wv=1");
            qqShare.setSummary("乔紫乔");
            qqShare.setAudioUrl("http://ws.stream.qqmusic.qq.com/C100000kuo2H2xJqfA.m4a?fromtag=0");
            qqShare.setAppName("QQ音乐");
        } else if (type == QQShare.SHARE_TO_QQ_TYPE_DEFAULT) { //新闻
            qqShare.setTitle("腾讯新闻分享标题");
            qqShare.setImageUrl("http://inews.gtimg.com/newsapp_bt/0/876781763/1000");
            qqShare.setTargetUrl("http://www.qq.com/");
            qqShare.setSummary("新闻分享摘要内容,这里是QQ分享摘要测试, 字数不够? 再加点?");
            qqShare.setAppName("测试应用");
        } else if (type != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            qqShare.setTitle("【推荐】《Microsoft Excel》");
            qqShare.setImageUrl("http://url.cn/424xgoi");
            qqShare.setTargetUrl("http://url.cn/424xgot");
            qqShare.setSummary("办公|57.4MB|785万次下载|4.6/5星");
            qqShare.setAppName("Excel App");
        }
        // Applied after the branches, so every type, image included, carries both flags.
        qqShare.setShareQQzone(isShareQQzone);//是否分享QQ空间
        qqShare.setHideQQzone(isHideQQzone);//隐藏跳转QQ空间按钮
        return qqShare;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isShareQQzone() {
        return isShareQQzone;
    }

    public void setShareQQzone(boolean shareQQzone) {
        isShareQQzone = shareQQzone;
    }

    public boolean isHideQQzone() {
        return isHideQQzone;
    }

    public void setHideQQzone(boolean hideQQzone) {
        isHideQQzone = hideQQzone;
    }
}
