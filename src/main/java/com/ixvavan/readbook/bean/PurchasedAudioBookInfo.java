/*
 * Carries one purchased audiobook and does no parsing of its own. FragmentPurchased shows it in a
 * row, and on a tap it copies id, name, image, dynasty, author, favorite and the two hear fields
 * into a BookDetail for the player. A field added here reaches the player only if that copy in
 * FragmentPurchased.play is extended too.
 */
package com.ixvavan.readbook.bean;

/**
 * 已购有声书 (PurchasedAudioBookAsync). hear_chapter/hear_progress are the audio id and seconds
 * listened last; hear_percent is the share of the book listened, in percent.
 */
public class PurchasedAudioBookInfo {
    private int id;
    private String name;
    private String image;
    private String dynasty;
    private String author;
    private String intro;
    /**
     * Copied unchanged into BookDetail by FragmentPurchased.play; no range check is made here.
     */
    private int hear_chapter;
    private int hear_progress;
    /**
     * Passed on as is, both to BookDetail and to the BookInfo built for downloads; its values are
     * not checked here.
     */
    private int favorite;
    /**
     * Kept as a string, unlike the int progress fields; nothing here parses it, so any arithmetic
     * on it needs a parse first.
     */
    private String hear_percent;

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

    public int getHear_chapter() {
        return hear_chapter;
    }

    public void setHear_chapter(int hear_chapter) {
        this.hear_chapter = hear_chapter;
    }

    public int getHear_progress() {
        return hear_progress;
    }

    public void setHear_progress(int hear_progress) {
        this.hear_progress = hear_progress;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getHear_percent() {
        return hear_percent;
    }

    public void setHear_percent(String hear_percent) {
        this.hear_percent = hear_percent;
    }
}
