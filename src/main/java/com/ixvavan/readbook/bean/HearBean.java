/*
 * Holder for one audiobook row, filled either through setters or from JSON by setInfo, which
 * routes every key through the matching setter.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * An audiobook row (每日一课 on the home tab, collected audiobooks); id is the book id.
 */
public class HearBean {
    private int id;
    private String name;
    private String dynasty;
    private String author;
    private String intro;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDynasty() {
        return dynasty;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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
     * A null object is ignored and keeps the previous values. Otherwise each field is overwritten,
     * with absent text keys becoming the empty string and an absent id becoming 0.
     */
    public void setInfo(JSONObject obj) {
        if (obj == null) {
            return;
        }
        setId(obj.optInt("id"));
        setName(obj.optString("name"));
        setDynasty(obj.optString("dynasty"));
        setAuthor(obj.optString("author"));
        setIntro(obj.optString("intro"));
        setImage(obj.optString("image"));
    }
}
