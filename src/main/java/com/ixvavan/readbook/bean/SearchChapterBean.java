/*
 * Parses one chapter hit of an in-book search through the ListInfo.ObjInfo hook, so the same list
 * loader that fills other rows can build these.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 书内搜索的一条结果：命中的章节、含关键字的片段（result）和打开该章的阅读地址（web）
 */
public class SearchChapterBean extends ListInfo.ObjInfo {
    private int id;
    private String title;
    private String result;
    private String web;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    @Override
    public void setInfo(JSONObject obj) {
        // Missing keys give 0 or an empty string, so a hit without "web" carries no address to
        // open.
        setId(obj.optInt("id"));
        setTitle(obj.optString("title"));
        setResult(obj.optString("result"));
        setWeb(obj.optString("web"));
    }
}
