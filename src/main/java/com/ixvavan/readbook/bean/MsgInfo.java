/*
 * A ListInfo item filled by setInfo. Only isread can change later, through setIsread, so a message
 * can be marked read in place.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 消息 (an item of /message/list); isread is 0 while unread.
 */
public class MsgInfo extends ListInfo.ObjInfo {
    private int id;
    private int isread;
    private String content;
    private String datetime;

    public int getId() {
        return id;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    @Override
    public void setInfo(JSONObject obj) {
        id = obj.optInt("id");
        // A missing isread reads as 0, i.e. unread.
        isread = obj.optInt("isread");
        content = obj.optString("content");
        datetime = obj.optString("datetime");
    }
}
