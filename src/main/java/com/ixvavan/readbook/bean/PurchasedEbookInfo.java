/*
 * Carries one purchased e-book for the grid in FragmentPurchased. A tap there hands only getId()
 * to BookDetailActivity, so no other field of this bean travels to the book page.
 */
package com.ixvavan.readbook.bean;

/**
 * 已购电子书 (PurchasedEbookAsync). read_progress is the share of the book read, in percent.
 */
public class PurchasedEbookInfo {
    private int id;
    private String name;
    private String dynasty;
    private String author;
    private String intro;
    private String image;
    private int read_progress;
    private int hear_progress;
    private int hear_chapter;
    private int read_chapter;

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

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public void setRead_progress(int read_progress) {
        this.read_progress = read_progress;
    }

    /** 已读百分比，即 read_progress。 */
    public int getRead_percent() {
        // No scaling is done: a read_progress of 45 is returned as 45, meaning 45 percent.
        return read_progress;
    }

    public void setHear_progress(int hear_progress) {
        this.hear_progress = hear_progress;
    }

    public void setHear_chapter(int hear_chapter) {
        this.hear_chapter = hear_chapter;
    }

    public void setRead_chapter(int read_chapter) {
        this.read_chapter = read_chapter;
    }
}
