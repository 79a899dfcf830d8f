/*
 * Reads the app's name, icon and links from the init reply. setInfo rebuilds the link list on
 * every call and wraps each object element of links in a LinkInfo that parses itself.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动时 /home/init 返回的应用信息：名称、图标和链接列表。
 */
public class AppInfo implements Serializable {
    private String app_name;
    private String app_icon;
    private List<LinkInfo> linkInfos = new ArrayList<LinkInfo>();

    public void setInfo(JSONObject obj) {
        app_name = obj.optString("app_name");
        app_icon = obj.optString("app_icon");
        // The list is replaced rather than cleared. A list taken earlier from getLinkInfos keeps
        // the old links, and a second call does not add duplicate entries.
        linkInfos = new ArrayList<LinkInfo>();
        JSONArray array = obj.optJSONArray("links");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than
                // links.
                if (item != null) {
                    LinkInfo linkInfo = new LinkInfo();
                    linkInfo.setInfo(item);
                    linkInfos.add(linkInfo);
                }
            }
        }
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public List<LinkInfo> getLinkInfos() {
        return linkInfos;
    }
}
