/*
 * Holds one chapter's details parsed from JSON: ids, level, title, content, page range, a hear
 * string and a list of Contrast entries. setInfo fills each field with optInt or optString, so
 * absent keys become 0 or an empty string.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章节详细信息
 */
public class ChapterDetail extends ListInfo.ObjInfo implements Serializable {
    private int id;
    private int pid;
    private int level;
    private String title;
    private String content;
    private int page_min;
    private int page_max;
    private String hear;
    /**
     * Starts empty rather than null on a new object, so getContrastList can be iterated before or
     * without parsing.
     */
    private List<Contrast> contrastList = new ArrayList<>();

    public String getHear() {
        return hear;
    }

    public void setHear(String hear) {
        this.hear = hear;
    }

    public List<Contrast> getContrastList() {
        return contrastList;
    }

    public void setContrastList(List<Contrast> contrastList) {
        this.contrastList = contrastList;
    }

    public int getPage_max() {
        return page_max;
    }

    public void setPage_max(int page_max) {
        this.page_max = page_max;
    }

    public int getPage_min() {
        return page_min;
    }

    public void setPage_min(int page_min) {
        this.page_min = page_min;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setInfo(JSONObject obj) {
        setId(obj.optInt("id"));
        setPid(obj.optInt("pid"));
        setLevel(obj.optInt("level"));
        setTitle(obj.optString("title"));
        setContent(obj.optString("content"));
        setPage_min(obj.optInt("page_min"));
        setPage_max(obj.optInt("page_max"));
        setHear(obj.optString("hear"));
        JSONArray array = obj.optJSONArray("contrast");
        // The list is replaced only when "contrast" is a non-empty array; otherwise the previous
        // list is kept, and on a fresh object that is the empty one.
        if (array != null && array.length() > 0) {
            contrastList = new ArrayList<Contrast>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.optJSONObject(i);
                // An element that is not a JSON object gives null from optJSONObject and is
                // skipped, so the list can be shorter than the array.
                if (child != null) {
                    Contrast contrast = new Contrast();
                    contrast.setInfo(child);
                    contrastList.add(contrast);
                }
            }
        }
    }
}
