/*
 * setInfo reads one gift-book object and overwrites all seven fields. The setters let a caller
 * build an item by hand from another book. number has no setter, so a hand-built item keeps 0
 * unless it is parsed.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 可赠送的书：赠书列表（/book/gift）的一项，number 为还可赠送的次数；
 * 书籍详情页的赠送按钮也用它把书传给赠书页面。
 */
public class CouponListItem implements Serializable {
    private int id;
    private String name;
    private String author;
    private String dynasty;
    private String intro;
    private String image;
    private int number;

    /**
     * obj must not be null. Absent keys become 0 or the empty string, so a missing number reads as
     * no gifts left.
     */
    public void setInfo(JSONObject obj) {
        id = obj.optInt("id");
        name = obj.optString("name");
        author = obj.optString("author");
        dynasty = obj.optString("dynasty");
        intro = obj.optString("intro");
        image = obj.optString("image");
        number = obj.optInt("number");
    }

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDynasty() {
        return dynasty;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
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

    public int getNumber() {
        return number;
    }
}
