/*
 * Holds an album's detail read from one JSON object. setInfo overwrites every field on each call,
 * so one instance can be refilled, and the getters return what was read. favorite is the only
 * field that can change afterwards, through setFavorite.
 */
package com.ixvavan.readbook.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑详情：/home/album/detail 的 data。url 是专辑的网页，favorite 为 1 表示已收藏。
 */
public class AlbumDetailInfo {
    private int id;
    private String title;
    private String intro;
    private String image;
    private String url;
    private int favorite;
    private List<String> tags;

    /**
     * obj must not be null, because there is no null check here, unlike AlbumInfo.setInfo. Absent
     * keys become 0 for numbers and the empty string for text, so only tags can end up null.
     */
    public void setInfo(JSONObject obj) {
        id = obj.optInt("id");
        title = obj.optString("title");
        intro = obj.optString("intro");
        image = obj.optString("image");
        url = obj.optString("url");
        favorite = obj.optInt("favorite");
        JSONArray array = obj.optJSONArray("tags");
        // 没有 tags 时保持 null，页面隐藏标签行
        tags = null;
        if (array != null) {
            // A present but empty array still gives an empty, non-null list. tags stays null only
            // when the key is missing or is not an array.
            tags = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.optString(i));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public List<String> getTags() {
        return tags;
    }
}
