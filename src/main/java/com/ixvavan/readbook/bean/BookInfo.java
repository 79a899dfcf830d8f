/*
 * The constructor parses a whole page at once: category_name, an optional header book, the paging
 * numbers and the list. No setters exist, so the object is read-only after construction.
 */
package com.ixvavan.readbook.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a category's books: the category name, the header book ("book", the first book in
 * the chosen order) and the page of the other books.
 */
public class BookInfo {
    private String category_name;
    private BookBean bookBean;
    private int page;
    private int page_count;
    private List<BookBean> list = new ArrayList<BookBean>();

    public BookInfo(JSONObject obj) {
        category_name = obj.optString("category_name");
        JSONObject book = obj.optJSONObject("book");
        // Without a book object the header stays null, so callers check getBookBean before use.
        if (book != null) {
            bookBean = new BookBean();
            bookBean.setInfo(book);
        }
        page = obj.optInt("page");
        page_count = obj.optInt("page_count");
        JSONArray array = obj.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every element yields a BookBean, even one that is not an object. setInfo then
                // gets null and returns early, which leaves a blank book with id 0 in the list.
                BookBean bean = new BookBean();
                bean.setInfo(array.optJSONObject(i));
                list.add(bean);
            }
        }
    }

    public String getCategory_name() {
        return category_name;
    }

    public BookBean getBookBean() {
        return bookBean;
    }

    public int getPage() {
        return page;
    }

    public int getPage_count() {
        return page_count;
    }

    public List<BookBean> getList() {
        return list;
    }
}
