/*
 * Carries only an int type from the WeChat callback to the login screen over EventBus; the sender
 * decides what each value means.
 */
package com.ixvavan.readbook.bean.message;

/**
 * EventBus 消息：微信回调（wxapi.WXEntryActivity）通知登录页。type -1 表示授权成功，
 * 授权码已交给 WXUtils，可以去换取 access_token。
 */
public class WxMessage {
    private int type;

    public WxMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
