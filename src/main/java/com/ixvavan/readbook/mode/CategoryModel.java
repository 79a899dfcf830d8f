/*
 * A single-field holder with no logic; setList stores the reference it is given, so the list is
 * shared with the caller.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.CategoryInfo;

import java.util.List;

/**
 * Holds the category list of the last successful load; null before that.
 */
public class CategoryModel implements BaseModel {
    private List<CategoryInfo> list;

    public List<CategoryInfo> getList() {
        return list;
    }

    public void setList(List<CategoryInfo> list) {
        this.list = list;
    }
}
