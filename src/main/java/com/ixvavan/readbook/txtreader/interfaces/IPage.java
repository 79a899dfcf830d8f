package com.ixvavan.readbook.txtreader.interfaces;

import com.ixvavan.readbook.txtreader.bean.TxtChar;

import java.util.List;

/**
 * 阅读器的一页：按行排好的字
 */
public interface IPage {
    /** 本页各行，每行是该行的字 */
    List<List<TxtChar>> getLines();

    /** 本页所有的字，按阅读顺序 */
    List<TxtChar> getChar();
}
