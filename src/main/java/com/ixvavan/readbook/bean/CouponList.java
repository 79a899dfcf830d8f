/*
 * Holds one page of a coupon list parsed from JSON: total count, page count, current page and the
 * CouponListItem entries.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponList extends ListInfo.ObjInfo implements Serializable {
    /**
     * Has no initial value, so it stays null until setInfo or setCouponListItems assigns it.
     */
    private List<CouponListItem> couponListItems;
    private int count;
    private int page_count;
    private int page;


    public List<CouponListItem> getCouponListItems() {
        return couponListItems;
    }

    public void setCouponListItems(List<CouponListItem> couponListItems) {
        this.couponListItems = couponListItems;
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

    public CouponList() {
        super();
    }

    @Override
    public void setInfo(JSONObject obj) {
        setCount(obj.optInt("count"));
        setPage_count(obj.optInt("page_count"));
        setPage(obj.optInt("page"));
        JSONArray array = obj.optJSONArray("list");
        // A new list is built only for a non-empty "list" array; if the array is missing or empty,
        // the earlier list is kept, which is null on a new object.
        if (array != null && array.length() > 0) {
            couponListItems = new ArrayList<CouponListItem>();
            for (int i = 0; i < array.length(); i++) {
                CouponListItem couponListItem = new CouponListItem();
                couponListItem.setInfo(array.optJSONObject(i));
                couponListItems.add(couponListItem);
            }
        }
    }
}
