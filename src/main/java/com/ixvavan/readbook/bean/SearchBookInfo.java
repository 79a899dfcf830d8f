/*
 * Carries one book row of a keyword search and does no parsing itself. Fields never set stay at 0
 * for id and result and at null for the strings.
 */
package com.ixvavan.readbook.bean;

/**
 * A book found by a keyword search; result is the number of its chapters that contain the keyword.
 */
public class SearchBookInfo {
    private int id;
    private String name;
    private String dynasty;
    private String author;
    private String intro;
    private String image;
    /**
     * An int, so a count of 0 and a result that was never set read the same here.
     */
    private int result;
    /**
     * possess and favorite are strings here, while favorite is an int in the purchased beans; code
     * comparing them must compare text.
     */
    private String possess;
    private String favorite;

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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setPossess(String possess) {
        this.possess = possess;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }
}
