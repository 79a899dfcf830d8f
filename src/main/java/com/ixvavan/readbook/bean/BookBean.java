/*
 * setInfo fills one instance from a single JSON book object. id, price and possess have no setters
 * and can only come from JSON, while the text fields can also be set directly. error and message
 * are public and untouched by setInfo, so they hold whatever the reply reader put there.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One book as it appears in the lists (home blocks, category list, recommended books, a scanned
 * QR code). possess is 1 when the user owns the book; price is the coin price as text.
 */
public class BookBean implements Serializable {
    /** Set by QRAsync from the reply envelope; "0" means the scan was accepted. */
    public String error;
    /**
     * The prompt text from the same reply envelope as error, also left alone by setInfo.
     */
    public String message;

    private int id;
    private String name;
    private String image;
    private String dynasty;
    private String author;
    private String intro;
    /**
     * price stays text, so callers format or parse it themselves.
     */
    private String price;
    private int possess;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getPrice() {
        return price;
    }

    public int getPossess() {
        return possess;
    }

    /**
     * A null object returns early and keeps the old values. Otherwise every field is overwritten
     * and absent keys become 0 or the empty string, e.g. a missing possess reads as 0, not owned.
     */
    public void setInfo(JSONObject obj) {
        if (obj == null) {
            return;
        }
        id = obj.optInt("id");
        name = obj.optString("name");
        image = obj.optString("image");
        dynasty = obj.optString("dynasty");
        author = obj.optString("author");
        intro = obj.optString("intro");
        price = obj.optString("price");
        possess = obj.optInt("possess");
    }
}
