/*
 * Parses one album row through the ListInfo.ObjInfo hook. The JSON keys differ from the field
 * names: image, title and intro are stored as bookPicUrl, bookName and info.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * One row of the specials (album) list: the album id, its cover, title and intro.
 */
public class SpecialBean extends ListInfo.ObjInfo {
    private int id;
    private String bookPicUrl;
    private String bookName;
    private String info;

    public SpecialBean() {
        super();
    }

    public int getId() {
        return id;
    }

    public String getBookPicUrl() {
        return bookPicUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public void setInfo(JSONObject obj) {
        // A missing id reads as 0.
        id = obj.optInt("id");
        bookPicUrl = obj.optString("image");
        bookName = obj.optString("title");
        info = obj.optString("intro");
    }
}
