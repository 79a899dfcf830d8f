/*
 * A plain holder for the state of a book listing page; it has no logic beyond getters and setters.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.BookInfo;

/**
 * The category being listed (id 0 = all books), the sort (0 = by time, 1 = by count; the header
 * starts with time selected) and the last loaded page.
 */
public class HistoryModel implements BaseModel {
    private int id;
    /**
     * Set explicitly to 0 so that a fresh model matches the header's initial time sort before any
     * setter runs.
     */
    private int sort = 0;
    private BookInfo info;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public BookInfo getInfo() {
        return info;
    }

    public void setInfo(BookInfo info) {
        this.info = info;
    }
}
