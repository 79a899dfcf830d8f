/*
 * A plain data holder with no logic. The five-argument constructor fills the identity and display
 * fields, and the six-argument one chains to it and adds favorite. mobile, size and num stay null
 * or 0 until their setters run. The no-argument constructor lets a database row be filled one
 * field at a time.
 */
package com.ixvavan.readbook.publics.downbook.bean;

/**
 * A book in the download database ("book" table of DbHelper): its id, name, author, dynasty, cover and
 * favourite flag, the owner's mobile, and (filled by DownLoaderManger) the number and total size of its
 * downloaded chapters.
 */
public class BookInfo {
    private int book_id;
    private String bookName;
    private String author;
    private String imgUrl;
    private String dynasty;
    /**
     * 0 unless it is given to the six-argument constructor or to setFavorite.
     */
    private int favorite;
    private String mobile;
    /**
     * size and num both start at 0 and change only through setSize and setNum.
     */
    private int size;
    private int num;

    public BookInfo() {
    }

    /**
     * The arguments come in the order author, image, id, name, dynasty, which is not the field
     * order. image is stored as imgUrl and name as bookName, so callers must keep this order.
     */
    public BookInfo(String author, String image, int book_id, String name, String dynasty) {
        this.author = author;
        this.imgUrl = image;
        this.book_id = book_id;
        this.bookName = name;
        this.dynasty = dynasty;
    }

    public BookInfo(String author, String image, int book_id, String name, String dynasty, int favorite) {
        this(author, image, book_id, name, dynasty);
        this.favorite = favorite;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDynasty() {
        return dynasty;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
