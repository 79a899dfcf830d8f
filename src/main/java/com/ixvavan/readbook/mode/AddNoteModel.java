/*
 * A plain holder for the data needed to write a note, with no logic; chapter_id starts at 0 and
 * both strings stay null until their setters run.
 */
package com.ixvavan.readbook.mode;

/**
 * 写笔记的章节 id、划选的原文和章节标题
 */
public class AddNoteModel implements BaseModel {
    private int chapter_id;
    private String text;
    private String title;

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
