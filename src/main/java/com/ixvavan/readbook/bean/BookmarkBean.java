/*
 * A ListInfo item. ListInfo creates it through the no-argument constructor and calls setInfo,
 * which fills id, pointer, content and datetime. setInfo never touches chapter_id, so that value
 * comes only from setChapter_id.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 一个书签：所在章节、在章节正文中的位置（pointer）、书签处的文字和添加时间
 */
public class BookmarkBean extends ListInfo.ObjInfo {
    private int id;
    private int chapter_id;
    private int pointer;
    private String content;
    private String datetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int pointer) {
        this.pointer = pointer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * chapter_id 由所在的 BookmarkInfo 先设好
     */
    @Override
    public void setInfo(JSONObject obj) {
        // Absent keys give 0 or the empty string, e.g. a bookmark without pointer reads as
        // position 0.
        setId(obj.optInt("id"));
        setPointer(obj.optInt("pointer"));
        setContent(obj.optString("content"));
        setDatetime(obj.optString("datetime"));
    }
}
