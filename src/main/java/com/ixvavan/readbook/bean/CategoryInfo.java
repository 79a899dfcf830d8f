/*
 * Category holder that is either built empty and filled through setters, or built straight from a
 * JSON object by the second constructor.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * A book category. On the home tab the entry with id 0 stands for "all categories".
 */
public class CategoryInfo {
    private int id;
    private String name;
    private String image;
    private String icon;

    public CategoryInfo() {
    }

    /**
     * obj must not be null. Absent keys give 0 or the empty string, so a category object without
     * id gets id 0, the same id the home tab gives all categories.
     */
    public CategoryInfo(JSONObject obj) {
        setId(obj.optInt("id"));
        setName(obj.optString("name"));
        setImage(obj.optString("image"));
        setIcon(obj.optString("icon"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
