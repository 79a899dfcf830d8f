/*
 * Serializable holder for an album's id, title, intro and cover. It is filled either through its
 * setters or from JSON by setInfo, which routes every key through those same setters.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An album (专题): id, title, intro and cover image.
 */
public class AlbumInfo implements Serializable {
    private int id;
    private String title;
    private String intro;
    private String image;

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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * A null object leaves every field as it was, so a filled album is not cleared. Otherwise
     * every field is overwritten, and absent keys give 0 or the empty string.
     */
    public void setInfo(JSONObject obj) {
        if (obj == null) {
            return;
        }
        setId(obj.optInt("id"));
        setTitle(obj.optString("title"));
        setIntro(obj.optString("intro"));
        setImage(obj.optString("image"));
    }
}
