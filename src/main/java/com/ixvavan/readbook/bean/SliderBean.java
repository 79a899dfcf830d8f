/*
 * Reads one banner card from JSON; after parsing, the fields can only be read. The card's type
 * decides whether target is taken as a book id or an album id.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * One card of the home banner. type 1 points at a book, type 2 at an album; target is that id and
 * category_id the book's category.
 */
public class SliderBean {
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_ALBUM = 2;

    private String image;
    private String title;
    private int type;
    private int target;
    private int category_id;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getTarget() {
        return target;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setInfo(JSONObject obj) {
        // A null object leaves every field at its default, and type 0 matches neither TYPE_BOOK
        // nor TYPE_ALBUM.
        if (obj == null) {
            return;
        }
        image = obj.optString("image");
        title = obj.optString("title");
        type = obj.optInt("type");
        target = obj.optInt("target");
        category_id = obj.optInt("category_id");
    }
}
