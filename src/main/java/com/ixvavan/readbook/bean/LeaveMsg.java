/*
 * setInfo reads one message object. Afterwards only love and mylove can change, through their
 * setters, so the like count and like state can be updated in place.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 一条书籍或专辑留言：昵称、头像、内容、点赞数、我是否点过赞（mylove 1/0）和回复。
 */
public class LeaveMsg {
    private int id;
    private String nickname;
    private String face;
    private String content;
    private int love;
    private int mylove;
    private String reply;

    /**
     * obj must not be null. A message with no reply gives the empty string, not null, so test for
     * emptiness.
     */
    public void setInfo(JSONObject obj) {
        id = obj.optInt("id");
        nickname = obj.optString("nickname");
        face = obj.optString("face");
        content = obj.optString("content");
        love = obj.optInt("love");
        mylove = obj.optInt("mylove");
        reply = obj.optString("reply");
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public String getContent() {
        return content;
    }

    public int getLove() {
        return love;
    }

    /**
     * setLove and setMylove are independent of each other, so the caller changes both to keep them
     * consistent, e.g. liking turns love 5, mylove 0 into love 6, mylove 1.
     */
    public void setLove(int love) {
        this.love = love;
    }

    public int getMylove() {
        return mylove;
    }

    public void setMylove(int mylove) {
        this.mylove = mylove;
    }

    public String getReply() {
        return reply;
    }
}
