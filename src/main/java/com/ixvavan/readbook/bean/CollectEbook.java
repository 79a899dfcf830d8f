/*
 * Plain holder for a collected e-book. It has the same text fields as BookBean but no price or
 * ownership, and it has no JSON parsing of its own, so whoever reads the reply fills it through
 * the setters.
 */
package com.ixvavan.readbook.bean;

/**
 * 收藏的电子书 (CollectEbookAsync).
 */
public class CollectEbook {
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
}
