/*
 * A plain holder with getters and setters and no logic. Until a setter runs, id is 0, the detail,
 * list and url are null, and creating is false. setList keeps the reference it is given rather
 * than a copy, so later changes to that list show through getList.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.AlbumDetailInfo;
import com.ixvavan.readbook.bean.LeaveMsg;

import java.util.List;

/**
 * 专辑详情页的数据：专辑 id、详情、留言列表、分享地址，以及是否正在创建分享。
 */
public class AlbumDetailMode implements BaseModel {
    private int id;
    private AlbumDetailInfo albumDetailInfo;
    private List<LeaveMsg> list;
    private String url;
    private boolean creating;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AlbumDetailInfo getAlbumDetailInfo() {
        return albumDetailInfo;
    }

    public void setAlbumDetailInfo(AlbumDetailInfo albumDetailInfo) {
        this.albumDetailInfo = albumDetailInfo;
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
