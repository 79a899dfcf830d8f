/*
 * Plain holder for one recommended category. id and name identify the category, and list carries
 * the books currently shown in its block.
 */
package com.ixvavan.readbook.bean;

import java.util.List;

/**
 * One recommended block of the home tab: a category (id, name) with a batch of its books.
 */
public class RecommendBookBean {
    private int id;
    private int count;
    private int page;
    private int page_count;
    private String image;
    private String name;
    /**
     * Null until setList is called, so a caller must set it before reading or clearing it.
     */
    private List<BookBean> list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The live list: 换一批 clears and refills it in place. */
    public List<BookBean> getList() {
        return list;
    }

    public void setList(List<BookBean> list) {
        this.list = list;
    }
}
