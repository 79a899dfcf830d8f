/*
 * Parses one page of chapter search results from JSON: the keyword, book id, total count, page
 * count, current page and a list of SearchChapterBean hits.
 */
package com.ixvavan.readbook.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchChapterInfo extends ListInfo.ObjInfo {
    private String kw;
    private String book_id;
    private int count;
    private int page_count;
    private int page;
    private List<SearchChapterBean> searchChapterBeanList;

    public String getKw() {
        return kw;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<SearchChapterBean> getSearchChapterBeanList() {
        return searchChapterBeanList;
    }

    public void setSearchChapterBeanList(List<SearchChapterBean> searchChapterBeanList) {
        this.searchChapterBeanList = searchChapterBeanList;
    }

    @Override
    public void setInfo(JSONObject obj) {
        setKw(obj.optString("kw"));
        setBook_id(obj.optString("book_id"));
        setCount(obj.optInt("count"));
        setPage_count(obj.optInt("page_count"));
        // optInt gives 0 and optString an empty string when a key is absent, so a missing page
        // reads as page 0.
        setPage(obj.optInt("page"));

        JSONArray listArray = obj.optJSONArray("list");
        ArrayList<SearchChapterBean> tempList = null;
        // Unlike ChapterDetail, the list is always replaced: a missing or empty "list" array sets
        // it to null, so getSearchChapterBeanList must be null-checked.
        if (listArray != null && listArray.length() > 0) {
            tempList = new ArrayList<SearchChapterBean>();
            for (int i = 0; i < listArray.length(); i++) {
                SearchChapterBean bean = new SearchChapterBean();
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed on to the bean's setInfo.
                bean.setInfo(listArray.optJSONObject(i));
                tempList.add(bean);
            }
        }
        setSearchChapterBeanList(tempList);
    }
}
