/*
 * Holds one note row parsed from JSON through setInfo. That method is the ListInfo.ObjInfo hook,
 * so a generic list loader can fill this type the same way as other rows, and NotesInfo calls it
 * once for each entry of a chapter.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 一条笔记：划选的原文（text）、笔记内容（note）和添加时间
 */
public class NotesBean extends ListInfo.ObjInfo {
    private int id;
    private String text;
    private String note;
    private String datetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    @Override
    public void setInfo(JSONObject obj) {
        // optInt and optString do not throw when a key is missing; they fall back to 0 or an empty
        // string, so a partial row still yields a bean.
        setId(obj.optInt("id"));
        setText(obj.optString("text"));
        setNote(obj.optString("note"));
        setDatetime(obj.optString("datetime"));
    }
}
