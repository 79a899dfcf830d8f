/*
 * A paging holder with no logic. info keeps the paging data of the most recent page, while list
 * holds the rows the screen shows; both stay null until set.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.MsgInfo;

import java.util.List;

/**
 * The last page of messages loaded (its paging info) and its rows.
 */
public class MsgModel implements BaseModel {
    private ListInfo<MsgInfo> info;
    private List<MsgInfo> list;

    public ListInfo<MsgInfo> getInfo() {
        return info;
    }

    public void setInfo(ListInfo<MsgInfo> info) {
        this.info = info;
    }

    public List<MsgInfo> getList() {
        return list;
    }

    public void setList(List<MsgInfo> list) {
        this.list = list;
    }
}
