/*
 * A plain holder with no logic that names the target of a message by its id and its title.
 */
package com.ixvavan.readbook.mode;

/**
 * 留言的对象：id、标题名，type 为 0 时是书籍，其余是专辑（书籍详情页不传 type）。
 */
public class LeaveMsgModel implements BaseModel {
    private int id;
    private String name;
    /**
     * Defaults to 0, so a caller that never calls setType gets the book case.
     */
    private int type = 0;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
