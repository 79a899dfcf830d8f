/*
 * A paging holder with no logic. listInfo holds the paging state of the latest response and list
 * holds the rows; both stay null until their setters run, and neither setter copies its argument.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.SpecialBean;

import java.util.List;

/**
 * The last loaded page of specials and its rows.
 */
public class SpecialMoreModel implements BaseModel {
    private ListInfo<SpecialBean> listInfo;
    private List<SpecialBean> list;

    public ListInfo<SpecialBean> getListInfo() {
        return listInfo;
    }

    public void setListInfo(ListInfo<SpecialBean> listInfo) {
        this.listInfo = listInfo;
    }

    public List<SpecialBean> getList() {
        return list;
    }

    public void setList(List<SpecialBean> list) {
        this.list = list;
    }
}
