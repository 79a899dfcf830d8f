/*
 * Plain value holder that TxtReaderView's layout creates for each code point, later read for
 * drawing, hit testing and marking.
 */
package com.ixvavan.readbook.txtreader.bean;

/**
 * 页面上的一个字：字符（一个码点，代理对占两个 char）、在章节正文中的位置和在页面上的坐标
 */
public class TxtChar {
    public char[] Char;
    /** 在章节正文中的偏移 */
    public int Index;
    /** 左边界、基线和字宽（像素） */
    public float X, Y, Width;

    public TxtChar(char[] c, int index, float x, float y, float width) {
        Char = c;
        Index = index;
        X = x;
        Y = y;
        Width = width;
    }
}
