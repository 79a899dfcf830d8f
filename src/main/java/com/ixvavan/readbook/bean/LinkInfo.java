/*
 * One name and address pair parsed by setInfo, where absent keys become empty strings.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应用信息中的一个链接（使用协议、隐私条款、客服电话）：名称和地址。
 */
public class LinkInfo implements Serializable {
    private String name;
    private String url;

    public void setInfo(JSONObject obj) {
        name = obj.optString("name");
        url = obj.optString("url");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
