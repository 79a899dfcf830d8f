/*
 * Parses one chapter's bookmark group from JSON into a chapter id, a chapter title and a list of
 * BookmarkBean entries.
 */
package com.ixvavan.readbook.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkInfo extends ListInfo.ObjInfo {
    private int chapter_id;
    private String chapter_title;
    private List<BookmarkBean> list;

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

    public List<BookmarkBean> getList() {
        return list;
    }

    public void setList(List<BookmarkBean> list) {
        this.list = list;
    }

    @Override
    public void setInfo(JSONObject obj) {
        setChapter_id(obj.optInt("chapter_id"));
        setChapter_title(obj.optString("chapter_title"));
        JSONArray listArray = obj.optJSONArray("list");
        ArrayList<BookmarkBean> tempList = null;
        // A missing or empty "list" array leaves the list null rather than empty, so callers of
        // getList must check for null; the list is replaced on every call.
        if (listArray != null && listArray.length() > 0) {
            tempList = new ArrayList<BookmarkBean>();
            for (int i = 0; i < listArray.length(); i++) {
                BookmarkBean bookmark = new BookmarkBean();
                // Copies the chapter id parsed above into each bookmark before the bookmark's own
                // fields are read, so the group id must be set first.
                bookmark.setChapter_id(getChapter_id());
                bookmark.setInfo(listArray.optJSONObject(i));
                tempList.add(bookmark);
            }
        }
        setList(tempList);
    }
}
