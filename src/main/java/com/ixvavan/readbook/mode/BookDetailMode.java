/*
 * A plain holder with getters and setters and no logic. Both ids start at 0, and the detail,
 * message list and url start as null. setList stores the caller's list reference rather than a
 * copy. creating starts false and changes only through setCreating, which the detail page can use
 * to avoid starting a second share while one is pending.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.LeaveMsg;

import java.util.List;

/**
 * 书籍详情页的数据：书籍 id 和分类 id、详情、留言列表、分享地址，以及是否正在创建分享。
 */
public class BookDetailMode implements BaseModel {
    private int id;
    private int category_id;
    private BookDetail bookDetail;
    private List<LeaveMsg> list;
    private String url;
    private boolean creating;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public BookDetail getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
    }

    public List<LeaveMsg> getList() {
        return list;
    }

    public void setList(List<LeaveMsg> list) {
        this.list = list;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCreating() {
        return creating;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }
}
