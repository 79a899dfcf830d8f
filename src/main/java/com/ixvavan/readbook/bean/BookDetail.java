/*
 * setInfo turns one detail object into flat fields plus four nested parts: catalog titles, related
 * books as BookBean, one recommended album and a list of albums, both as AlbumInfo. Every nested
 * part is rebuilt on each call, so refilling an instance drops the earlier contents. favorite,
 * hear_chapter, hear_progress and some text fields have setters and can be changed after parsing.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍详情：/home/book/detail 的 data，也是赠书领取（GetGiftAsync）的结果。
 * possess/gift/hear/favorite 为 1 表示是，其余为否。
 */
public class BookDetail implements Serializable {
    /** 领取赠书时由 GetGiftAsync 填入的返回码和提示 */
    public String error;
    public String message;

    private int id;
    private String name;
    private String image;
    private String dynasty;
    private String author;
    private String intro;
    private String detail;
    private String price;
    private String web;
    private int favorite;
    private int possess;
    private int gift;
    private int hear;
    private int hear_chapter;
    private int hear_progress;
    /**
     * The lists start empty, so their getters never return null, even before setInfo.
     */
    private List<String> catalog = new ArrayList<String>();
    private List<BookBean> bookList = new ArrayList<BookBean>();
    /**
     * rcmd_album may be null, while the lists never are.
     */
    private AlbumInfo rcmd_album;
    private List<AlbumInfo> rcmd_album_list = new ArrayList<AlbumInfo>();

    /**
     * obj must not be null, because there is no null check here, unlike BookBean.setInfo. Number
     * flags that are absent read as 0, i.e. no.
     */
    public void setInfo(JSONObject obj) {
        id = obj.optInt("id");
        name = obj.optString("name");
        image = obj.optString("image");
        dynasty = obj.optString("dynasty");
        author = obj.optString("author");
        intro = obj.optString("intro");
        detail = obj.optString("detail");
        // Only price defaults to "0" when missing, while the other text fields default to the
        // empty string. That way a missing price still parses as the number 0.
        price = obj.optString("price", "0");
        web = obj.optString("web");
        favorite = obj.optInt("favorite");
        possess = obj.optInt("possess");
        gift = obj.optInt("gift");
        hear = obj.optInt("hear");
        hear_chapter = obj.optInt("hear_chapter");
        hear_progress = obj.optInt("hear_progress");
        // New lists on each call, so lists returned earlier by the getters keep their old contents
        // and are not appended to.
        catalog = new ArrayList<String>();
        JSONArray catalogArray = obj.optJSONArray("catalog");
        if (catalogArray != null) {
            for (int i = 0; i < catalogArray.length(); i++) {
                catalog.add(catalogArray.optString(i));
            }
        }
        bookList = new ArrayList<BookBean>();
        JSONArray bookArray = obj.optJSONArray("book_list");
        if (bookArray != null) {
            for (int i = 0; i < bookArray.length(); i++) {
                JSONObject item = bookArray.optJSONObject(i);
                // Non-object entries in book_list are skipped. Without this, BookBean.setInfo
                // would return early on null and a blank book would be added.
                if (item != null) {
                    BookBean bookBean = new BookBean();
                    bookBean.setInfo(item);
                    bookList.add(bookBean);
                }
            }
        }
        JSONObject album = obj.optJSONObject("rcmd_album");
        // Reset first, so a detail without rcmd_album does not keep the album from an earlier
        // call.
        rcmd_album = null;
        if (album != null) {
            rcmd_album = new AlbumInfo();
            rcmd_album.setInfo(album);
        }
        rcmd_album_list = new ArrayList<AlbumInfo>();
        JSONArray albumArray = obj.optJSONArray("rcmd_album_list");
        if (albumArray != null) {
            for (int i = 0; i < albumArray.length(); i++) {
                JSONObject item = albumArray.optJSONObject(i);
                // Non-object entries are skipped here too, so the album list can be shorter than
                // rcmd_album_list.
                if (item != null) {
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.setInfo(item);
                    rcmd_album_list.add(albumInfo);
                }
            }
        }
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

    public String getDetail() {
        return detail;
    }

    public String getPrice() {
        return price;
    }

    public String getWeb() {
        return web;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getPossess() {
        return possess;
    }

    public int getGift() {
        return gift;
    }

    public int getHear() {
        return hear;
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

    /**
     * The getters return the internal lists themselves, so changes made by a caller show up in
     * this object.
     */
    public List<String> getCatalog() {
        return catalog;
    }

    public List<BookBean> getBookList() {
        return bookList;
    }

    public AlbumInfo getRcmd_album() {
        return rcmd_album;
    }

    public List<AlbumInfo> getRcmd_album_list() {
        return rcmd_album_list;
    }
}
