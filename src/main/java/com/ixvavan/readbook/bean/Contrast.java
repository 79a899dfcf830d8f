/*
 * One contrast entry tied to a page, holding the original and contrast texts parsed from JSON and
 * ordered by page number.
 */
package com.ixvavan.readbook.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 对照
 */
public class Contrast extends ListInfo.ObjInfo implements Serializable,Comparable<Contrast> {
    private int page;
    private String contrast;
    private String original;

    public String getContrast() {
        return contrast;
    }

    public void setContrast(String contrast) {
        this.contrast = contrast;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void setInfo(JSONObject obj) {
        setPage(obj.optInt("page"));
        setContrast(obj.optString("contrast"));
        setOriginal(obj.optString("original"));
    }

    @Override
    public int compareTo(@NonNull Contrast contrast) {
        // Orders by page, lowest first: page 3 compared with page 5 returns -2, so sorting puts
        // page 3 first; equal pages compare as 0.
        return getPage()-contrast.getPage();
    }
}
