/*
 * Builds the notes of one chapter from one JSON object. setInfo reads the chapter id and title,
 * then turns every object in the "list" array into a NotesBean, so a single call fills both the
 * chapter and all its notes.
 */
package com.ixvavan.readbook.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一章的笔记
 */
public class NotesInfo extends ListInfo.ObjInfo {
    private int chapter_id;
    private String chapter_title;
    /** Never null: the notes adapter walks it. */
    private List<NotesBean> list = new ArrayList<NotesBean>();

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public void setChapter_title(String chapter_title) {
        this.chapter_title = chapter_title;
    }

    public List<NotesBean> getList() {
        return list;
    }

    public void setList(List<NotesBean> list) {
        this.list = list;
    }

    @Override
    public void setInfo(JSONObject obj) {
        setChapter_id(obj.optInt("chapter_id"));
        setChapter_title(obj.optString("chapter_title"));
        // The notes are collected in a new list and swapped in at the end. A reply with no "list"
        // array, or with only non-object entries, therefore leaves an empty list and never null or
        // the previous notes.
        List<NotesBean> tempList = new ArrayList<NotesBean>();
        JSONArray listArray = obj.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject child = listArray.optJSONObject(i);
                // optJSONObject yields null for an entry that is not an object, and such entries
                // are skipped. An index in the array can then differ from the position in the
                // list.
                if (child != null) {
                    NotesBean nb = new NotesBean();
                    nb.setInfo(child);
                    tempList.add(nb);
                }
            }
        }
        setList(tempList);
    }
}
