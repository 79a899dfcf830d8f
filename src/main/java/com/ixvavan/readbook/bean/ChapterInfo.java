/*
 * A catalog chapter, created by ListInfo through the no-argument constructor and filled by
 * setInfo. It is also Serializable, so whole chapters can be passed on.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 目录中的一章
 */
public class ChapterInfo extends ListInfo.ObjInfo implements Serializable {
    private int id;
    private int pid;
    private int level;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setInfo(JSONObject obj) {
        // Absent keys give 0 or the empty string, and nothing here checks that pid and level agree
        // with the other chapters.
        setId(obj.optInt("id"));
        setPid(obj.optInt("pid"));
        setLevel(obj.optInt("level"));
        setTitle(obj.optString("title"));
    }
}
