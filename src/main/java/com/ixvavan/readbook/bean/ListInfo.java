/*
 * Generic parser for paged replies. The constructor reads the paging numbers and builds one T per
 * object element by reflection, and ObjInfo is the contract that lets each item parse itself.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一页列表数据：{page, page_count, count, list}，list 的每一项是 T 的新实例（ObjInfo 子类），由其 setInfo 解析。
 */
public class ListInfo<T> implements Serializable {
    private int page;
    private int page_count;
    private List<T> list = new ArrayList<T>();

    /**
     * T needs an accessible no-argument constructor. newInstance failures propagate through the
     * declared Exception, so one bad class fails the whole page.
     */
    public ListInfo(JSONObject obj, Class<T> cls) throws Exception {
        page = obj.optInt("page");
        page_count = obj.optInt("page_count");
        JSONArray array = obj.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object elements are skipped, so the list can be shorter than the JSON array.
                if (item != null) {
                    T t = cls.newInstance();
                    // A T that is not an ObjInfo is still added, but with only its default values.
                    if (t instanceof ObjInfo) {
                        ((ObjInfo) t).setInfo(item);
                    }
                    list.add(t);
                }
            }
        }
    }

    public int getPage() {
        return page;
    }

    public int getPage_count() {
        return page_count;
    }

    public List<T> getList() {
        return list;
    }

    /** 列表中一项数据，从 JSON 解析 */
    public static abstract class ObjInfo implements Serializable {
        public abstract void setInfo(JSONObject obj);
    }
}
